package ro.dalvetec.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File system and stream helpers.
 */
public class FileSystemUtil {
  /**
   * Gets the extension of the last segment of a path.
   * 
   * @param path - the path, with '/' or '\' separators.
   * @return the text after the last '.' of the file name, or <code>null</code> if there is none.
   */
  public static String getExtension(String path) {
    String extension = null;
    if (path != null) {
      int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
      int dot = path.lastIndexOf('.');
      if (dot > separator) {
        extension = path.substring(dot + 1);
      }
    }
    return extension;
  }

  /**
   * Gets the path of a destination relative to the folder of a source file.
   * 
   * @param src - the source file path.
   * @param dest - the destination path.
   * @param separator - the separator of the result.
   * @return the relative path, or <code>dest</code> if the two share no root.
   */
  public static String getRelativePath(String src, String dest, char separator) {
    String[] srcParts = src.split("[/\\\\]", -1);
    String[] destParts = dest.split("[/\\\\]", -1);
    // Only folders are compared, never the file names.
    int common = 0;
    while (common < srcParts.length - 1 && common < destParts.length - 1
        && srcParts[common].equals(destParts[common])) {
      common++;
    }
    if (common == 0) {
      return dest;
    }
    StringBuilder result = new StringBuilder();
    for (int i = common; i < srcParts.length - 1; i++) {
      result.append("..").append(separator);
    }
    for (int i = common; i < destParts.length; i++) {
      result.append(destParts[i]);
      if (i < destParts.length - 1) {
        result.append(separator);
      }
    }
    return result.toString();
  }

  /**
   * Copies every byte of an input stream to an output stream.
   * 
   * @param is - the input stream.
   * @param os - the output stream.
   * @param close - <code>true</code> to close both streams, also when the copy fails.
   * @throws IOException
   */
  public static void copyInputStreamToOutputStream(InputStream is, OutputStream os, boolean close)
      throws IOException {
    try {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = is.read(buffer)) != -1) {
        os.write(buffer, 0, read);
      }
      os.flush();
    } finally {
      if (close) {
        try {
          is.close();
        } finally {
          // Closing an HTTP output stream is what reports the server's status.
          os.close();
        }
      }
    }
  }
}
