package ro.dalvetec.util;

/**
 * Number parsing.
 */
public class c {
  /**
   * Parses a decimal number.
   * 
   * @param text - the digits.
   * @return the number.
   * @throws f if the text is <code>null</code>, empty, holds a non-digit or is too large.
   */
  public static int g(String text) throws f {
    if (text == null || !text.matches("[0-9]+")) {
      throw new f("Not a number: " + text);
    }
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      throw new f("Number too large: " + text);
    }
  }
}
