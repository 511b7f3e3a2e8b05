package ro.dalvetec.util;

/**
 * Thrown when a text cannot be parsed.
 */
public class f extends Exception {
  /**
   * Constructor.
   * 
   * @param message - the message.
   */
  public f(String message) {
    super(message);
  }
}
