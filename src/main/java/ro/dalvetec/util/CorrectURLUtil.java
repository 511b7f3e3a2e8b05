package ro.dalvetec.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Corrects URLs, so that they hold only the characters a URL can hold, and handles their user info
 * and local files.
 */
public class CorrectURLUtil {
  /**
   * The characters a URL cannot hold besides spaces, control and non-ASCII characters.
   */
  private static final String UNSAFE_CHARS = "\"<>\\^`{|}";
  /**
   * The absolute schemes written without '/' after the colon.
   */
  private static final String[] SPECIAL_SCHEMES = {"mailto:", "data:", "javascript:"};

  /**
   * Escapes as %XX of their UTF-8 bytes the characters a URL cannot hold.
   * 
   * @param url - the URL as a string.
   * @param forceCorrection - <code>true</code> to escape '%' too; <code>false</code> when the string
   *          may already hold escapes.
   * @return the corrected string.
   */
  public static String correct(String url, boolean forceCorrection) {
    return escape(url, forceCorrection ? "%" : "");
  }

  /**
   * Corrects a URL, keeping its protocol handler.
   * 
   * @param url - the URL.
   * @return the corrected URL.
   * @throws MalformedURLException
   */
  public static URL correct(URL url) throws MalformedURLException {
    return new URL(url, correct(url.toString(), false));
  }

  /**
   * Gets the "file" URL of a file, each character of its path escaped as a name character.
   * 
   * @param file - the file.
   * @return the URL.
   * @throws MalformedURLException
   */
  public static URL correct(File file) throws MalformedURLException {
    String path = file.getAbsolutePath().replace(File.separatorChar, '/');
    if (path.startsWith("//")) {
      // UNC path: the empty authority comes before the server.
      path = "//" + path;
    } else if (!path.startsWith("/")) {
      // Drive letter.
      path = "/" + path;
    }
    return new URL("file:" + escape(path, "%#?"));
  }

  /**
   * Escapes the characters a URL cannot hold and the extra ones given.
   * 
   * @param text - the text.
   * @param extraChars - the other characters to escape.
   * @return the escaped text.
   */
  private static String escape(String text, String extraChars) {
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
      int ch = text.codePointAt(i);
      if (ch <= ' ' || ch >= 0x7F || UNSAFE_CHARS.indexOf(ch) != -1 || extraChars.indexOf(ch) != -1) {
        for (byte b : new String(Character.toChars(ch)).getBytes(StandardCharsets.UTF_8)) {
          result.append(String.format("%%%02X", b & 0xFF));
        }
      } else {
        result.append((char) ch);
      }
    }
    return result.toString();
  }

  /**
   * Decodes the %XX escapes of a string as UTF-8.
   * 
   * @param url - the string, may be <code>null</code>.
   * @return the decoded string.
   */
  public static String uncorrect(String url) {
    if (url == null) {
      return null;
    }
    StringBuilder result = new StringBuilder(url.length());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int i = 0;
    while (i < url.length()) {
      // A run of escapes is decoded together, as it may hold the bytes of one character.
      while (i + 2 < url.length() && url.charAt(i) == '%' && Character.digit(url.charAt(i + 1), 16) != -1
          && Character.digit(url.charAt(i + 2), 16) != -1) {
        bytes.write(Integer.parseInt(url.substring(i + 1, i + 3), 16));
        i += 3;
      }
      if (bytes.size() > 0) {
        result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        bytes.reset();
      } else {
        result.append(url.charAt(i++));
      }
    }
    return result.toString();
  }

  /**
   * Gets the local file of a "file" URL.
   * 
   * @param url - the URL.
   * @param uncorrect - <code>true</code> to decode the escapes of the path.
   * @param absolute - <code>true</code> to make the file absolute.
   * @param canonical - <code>true</code> to make the file canonical.
   * @return the file or <code>null</code> if the URL is not a "file" URL.
   */
  public static File getFileFromFileUrl(URL url, boolean uncorrect, boolean absolute, boolean canonical) {
    if (!"file".equals(url.getProtocol())) {
      return null;
    }
    String path = url.getPath();
    // "/C:/dir" is the path of "C:/dir".
    if (PlatformDetector.isWin32() && path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':') {
      path = path.substring(1);
    }
    File file = new File(uncorrect ? uncorrect(path) : path);
    if (absolute) {
      file = file.getAbsoluteFile();
    }
    if (canonical) {
      try {
        file = file.getCanonicalFile();
      } catch (IOException e) {
        // keep the file as it is
      }
    }
    return file;
  }

  /**
   * Gets the canonical local file of a "file" URL.
   * 
   * @param url - the URL.
   * @return the file or <code>null</code> if the URL is not a "file" URL.
   */
  public static File getCanonicalFileFromFileUrl(URL url) {
    return getFileFromFileUrl(url, true, true, true);
  }

  /**
   * Gets the user info written in a URL string.
   * 
   * @param url - the URL as a string.
   * @return the user info or <code>null</code>.
   */
  public static String getUserInfo(String url) {
    int start = url.indexOf("://");
    if (start == -1) {
      return null;
    }
    start += 3;
    int end = start;
    while (end < url.length() && "/?#".indexOf(url.charAt(end)) == -1) {
      end++;
    }
    int at = url.lastIndexOf('@', end - 1);
    return at < start ? null : url.substring(start, at);
  }

  /**
   * Gets the user from a user info.
   * 
   * @param userInfo - the user info, may be <code>null</code>.
   * @return the text before the first ':'.
   */
  public static String extractUser(String userInfo) {
    if (userInfo == null) {
      return null;
    }
    int index = userInfo.indexOf(':');
    return index == -1 ? userInfo : userInfo.substring(0, index);
  }

  /**
   * Gets the password from a user info.
   * 
   * @param userInfo - the user info, may be <code>null</code>.
   * @return the text after the first ':', empty if there is none.
   */
  public static String extractPassword(String userInfo) {
    if (userInfo == null) {
      return null;
    }
    int index = userInfo.indexOf(':');
    return index == -1 ? "" : userInfo.substring(index + 1);
  }

  /**
   * Replaces the user info of a URL.
   * 
   * @param url - the URL.
   * @param user - the user, <code>null</code> for no user info.
   * @param password - the password, <code>null</code> for none.
   * @return the URL with the new user info.
   * @throws MalformedURLException
   */
  public static URL attachUserInfo(URL url, String user, char[] password) throws MalformedURLException {
    String userInfo = user == null || password == null ? user : user + ":" + new String(password);
    if (BasicEqualer.verifyEquals(userInfo, url.getUserInfo())) {
      return url;
    }
    String authority = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
    if (userInfo != null) {
      authority = userInfo + "@" + authority;
    }
    String ref = url.getRef() == null ? "" : "#" + url.getRef();
    return new URL(url, url.getProtocol() + "://" + authority + url.getFile() + ref);
  }

  /**
   * Removes the user info from a URL.
   * 
   * @param url - the URL.
   * @return the URL without user info, or <code>null</code> if it cannot be rebuilt.
   */
  public static URL clearUserInfo(URL url) {
    try {
      return attachUserInfo(url, null, null);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Tells if a string starts with an absolute scheme written without '/' after the colon.
   * 
   * @param path - the string.
   * @return <code>true</code> for "mailto:", "data:" and "javascript:".
   */
  public static boolean hasSpecialURIScheme(String path) {
    for (String scheme : SPECIAL_SCHEMES) {
      if (path.regionMatches(true, 0, scheme, 0, scheme.length())) {
        return true;
      }
    }
    return false;
  }
}
