package ro.dalvetec.io;

import ro.dalvetec.util.CorrectURLUtil;

/**
 * Database URL helpers.
 */
public class b {
  /**
   * Corrects a database URL string without parsing it as a URL, since its chain-start prefix is no
   * protocol the JVM knows.
   * 
   * @param url - the URL string.
   * @return the corrected string.
   */
  public static String d(String url) {
    return CorrectURLUtil.correct(url, false);
  }
}
