package ro.dalvetec.exml.workspace.api.util;

import java.net.URL;

/**
 * Makes a URL relative to a base in its own way, for the protocols it is registered for.
 * Implemented by the library's caller.
 */
public interface RelativeReferenceResolver {
  /**
   * Makes the child URL relative to the base URL.
   * 
   * @param baseURL - the base URL.
   * @param childURL - the URL to make relative.
   * @return the relative reference or <code>null</code> if it cannot be made.
   */
  String makeRelative(URL baseURL, URL childURL);
}
