package ro.dalvetec.util;

import java.net.URL;
import java.util.LinkedHashMap;

/**
 * Information about a URL.
 */
public class b {
  /**
   * The URL.
   */
  private final URL url;

  /**
   * Constructor.
   * 
   * @param url - the URL.
   */
  public b(URL url) {
    this.url = url;
  }

  /**
   * Gets the parameters of the URL query.
   * 
   * @return the parameter names mapped to their values as written, in their order, or
   *         <code>null</code> if the URL has no query.
   */
  public LinkedHashMap<String, String> f() {
    String query = url.getQuery();
    if (query == null) {
      return null;
    }
    LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
    for (String parameter : query.split("&")) {
      // A name without '=' has an empty value.
      int index = parameter.indexOf('=');
      if (index == -1) {
        parameters.put(parameter, "");
      } else {
        parameters.put(parameter.substring(0, index), parameter.substring(index + 1));
      }
    }
    return parameters;
  }
}
