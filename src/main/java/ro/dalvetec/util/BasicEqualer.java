package ro.dalvetec.util;

/**
 * Null-safe equality.
 */
public class BasicEqualer {
  /**
   * Compares two objects.
   * 
   * @param first - the first object, may be <code>null</code>.
   * @param second - the second object, may be <code>null</code>.
   * @return <code>true</code> if both are <code>null</code> or they are equal.
   */
  public static boolean verifyEquals(Object first, Object second) {
    return first == null ? second == null : first.equals(second);
  }
}
