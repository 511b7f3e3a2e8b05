package ro.dalvetec.util;

import java.util.Locale;

/**
 * Detects the operating system from the "os.name" property.
 */
public class PlatformDetector {
  /**
   * The operating system name, in lower case.
   */
  private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

  /**
   * @return <code>true</code> on macOS.
   */
  public static boolean isMacOS() {
    return OS_NAME.startsWith("mac");
  }

  /**
   * @return <code>true</code> on Linux.
   */
  public static boolean isLinux() {
    return OS_NAME.startsWith("linux");
  }

  /**
   * @return <code>true</code> on Windows.
   */
  public static boolean isWin32() {
    return OS_NAME.startsWith("windows");
  }

  /**
   * @return <code>true</code> on Windows XP or a later Windows.
   */
  public static boolean isWinXPOrLater() {
    // The Windows versions before XP.
    return isWin32() && !OS_NAME.matches("windows (95|98|me|nt|2000)");
  }
}
