package ro.dalvetec.d.b;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Native XML database URL util. Implemented by the library's caller.
 */
public interface b {
  /**
   * Tells if the URL is one of the database's.
   * 
   * @param url - the URL.
   * @return <code>true</code> if the database handles the URL.
   */
  boolean e(URL url);

  /**
   * Gets the path of the URL inside the database.
   * 
   * @param url - the URL.
   * @return the path or <code>null</code> to keep the URL path.
   */
  String b(URL url);

  /**
   * Resolves a system ID inside the database.
   * 
   * @param base - the base URL.
   * @param systemID - the system ID.
   * @return the resolved URL or <code>null</code> if it is not resolved.
   * @throws MalformedURLException
   */
  URL d(URL base, String systemID) throws MalformedURLException;

  /**
   * Tells if the resource is read-only.
   * 
   * @param url - the URL.
   * @return <code>true</code> if the resource is read-only.
   */
  boolean c(URL url);
}
