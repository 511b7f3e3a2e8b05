package ro.dalvetec.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.workspace.api.util.RelativeReferenceResolver;
import ro.dalvetec.io.FileSystemUtil;

/**
 * URL convertor utility.
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class URLUtil extends CorrectURLUtil {
  /**
   * URL Util logger
   */
  private static final Logger logger = Logger.getLogger(URLUtil.class.getName());
  /**
   * Provider used for returning the customizer used for relative reference resolver.
   */
  private static ro.dalvetec.exml.workspace.b.b.b customizersProvider;
  /**
   * NXD util used for resolving, relativizing and checking its own URLs.
   */
  private static ro.dalvetec.d.b.b nxdUtil;

  
  /**
   * Extract filename from a URL
   * 
   * @param url -
   *          the URL.
   * @return - the filename.
   */
  public static String extractFileName(URL url) {
    String fileName = null;

    String[] result = extractPathAndFileName(url);
    if (result != null) {
      fileName = result[1];
    }

    return fileName;
  }

  /**
   * Extract the path and filename from a URL.
   * 
   * @param url - the URL.
   * @return - an array of strings[2]. First element is the path, second the
   *         filename.
   */
  public static String[] extractPathAndFileName(URL url) {
    if (url == null)
      return null;

    String[] result = new String[2];

    String strURL = url.toString();
    int slashIndex = strURL.lastIndexOf('/');

    // A URL with an empty path, or one ending in '/', points to a directory or a bare host, so
    // "index.html" is resolved against it as a default file name.
    if ("".equals(url.getPath()) || slashIndex + 1 == strURL.length()) {
      // if url just has the authority component, or this is a directory, it will
      // need something to refer to a default page.
      try {
        strURL = new URL(url, "index.html").toString();
        slashIndex = strURL.lastIndexOf('/');
      } catch (MalformedURLException ignore) {
        //just go away 
      }
    }

    if (slashIndex != -1) {
      result[0] = strURL.substring(0, slashIndex + 1);
      result[1] = strURL.substring(slashIndex + 1);
      // The query or anchor is stripped only from the file name; the path part keeps the text up
      // to the last '/'.
      result[1] = removeQueryOrAnchorFromName(result[1]);
    }

    return result;
  }

  /**
   * Extract the path and filename from a String URL.
   * 
   * @param strURL - the string representing the URL.
   * @return - an array of strings[2]. First element is the path, second the
   *         filename.
   */
  public static String[] extractPathAndFileName(String strURL) {
    if (strURL == null)
      return null;

    // Remove anchor and query.
    strURL = removeQueryOrAnchorFromName(strURL);

    // '/' takes priority; the backslash is only looked at when there is no forward slash.
    int position = strURL.lastIndexOf('/');
    if (position == -1) {
      position = strURL.lastIndexOf('\\');
    }
    String[] result = new String[2];
    if (position != -1) {
      result[0] = strURL.substring(0, position + 1);
      result[1] = strURL.substring(position + 1);
    } else {
      // Without any separator the whole string counts as the path and the file name is empty.
      result[0] = strURL;
      result[1] = "";
    }

    return result;
  }

  /**
   * Removes the password from the user info of the URL, keeping only the user.
   * 
   * Note: this code currently supports URL format:
   * scheme://authority/path?query#fragment
   * 
   * @param url - the original URL
   * @return - a URL with password and user info filtered.
   */
  public static URL maskUserInfo(URL url) {
    String userInfo = url.getUserInfo();

    try {
      String user = extractUser(userInfo);
      // Passing a null password keeps only the user; a malformed result yields null.
      url = attachUserInfo(url, user, null);
    } catch (MalformedURLException e) {
      url = null;
    }

    return url;
  }

  /**
   * Gets the Url as a string. File URLs are formatted depending of the platform
   * parameter.
   * 
   * @param url - a URL instance to obtain a String implementation of
   * @return The description of the URL or <code>null</code> if url is
   *         <code>null</code>.
   */
  public static String getDescription(URL url) {
    String description = null;

    if (url != null) {
      if (url.getProtocol().equals("file")) {
        // Local files are shown as platform paths, other URLs with the password hidden and escapes
        // undone.
        description = getFileFromFileUrl(url, true, true, true).toString();
      } else {
        url = maskUserInfo(url);
        if (url != null) {
          description = uncorrect(url.toString());
        }
      }
    }

    return description;
  }

  /**
   * Gets the Url as a string. If the url is not well formatted it will be
   * returned the initial urlString.
   * 
   * @param urlString - a URL instance to obtain a String implementation of.
   * 
   * @return The description of the URL or <code>null</code> if it is not well
   *         formatted.
   */
  public static String getDescription(String urlString) {
    String description = urlString;

    try {
      URL url = new URL(urlString);
      description = getDescription(url);
    } catch (MalformedURLException mfe) {
      // return urlString
    }

    return description;
  }

  /**
   * Extract filename from an URL in string format, removing the query and the anchor.
   * 
   * @param urlString - the URL as a String.
   * @return - the filename.
   */
  public static String extractFileName(String urlString) {
    return extractFileName(urlString, true);
  }
  
  /**
   * Extract filename from an URL in string format.
   * 
   * @param urlString - the URL as a String.
   * @param removeQueryAndAnchor - <code>true</code> to remove query and anchor from file name.
   * @return - the filename.
   */
  public static String extractFileName(String urlString, boolean removeQueryAndAnchor) {
    String fileName = null;

    if (urlString != null) {

      if (removeQueryAndAnchor) {
        urlString = removeQueryOrAnchorFromName(urlString);
      }
      int indexOfLastSlash = urlString.lastIndexOf('/');
      if (indexOfLastSlash == -1) {
        indexOfLastSlash = urlString.lastIndexOf('\\');
      }
      if (indexOfLastSlash != -1) {
        fileName = urlString.substring(indexOfLastSlash + 1);
      } else {
        fileName = urlString;
      }
    }

    return fileName;
  }

  /**
   * Corrects the file extension of an <code>URL</code>. If it does not have the
   * specified extension, the extension will be attached.
   * 
   * @param url - the original URL where is done the file extension correction.
   * @param extension - the extension to be corrected.
   * 
   * @return The corrected <code>URL</code>.
   */
  public static URL correctFileExtension(URL url, String extension) {
    String strURL = url.toString();
    int indexOfLastSlash = strURL.lastIndexOf('/');
    if (indexOfLastSlash == -1) {
      indexOfLastSlash = 0;
    }

    int index = strURL.lastIndexOf('.');
    // The URL counts as having an extension only if its last '.' comes after its last '/', so a
    // dot in the host or a parent folder is ignored.
    if (index < indexOfLastSlash) {
      if (!"".equals(extension)) {
        strURL += "." + extension;
      }
    }

    try {
      url = new URL(strURL);
    } catch (MalformedURLException e) {
    }

    return url;
  }

  /**
   * Correct the extension of the file .
   * @param file a file
   * @param defaultExtension add a extension
   * @return the corrected path for a particular <code>File</code>.
   */
  public static File correctFileExtension(File file, String defaultExtension) {
    String path = file.getAbsolutePath();
    String fileName = file.getName();
    // Any dot in the name, even a leading one, counts as an extension.
    if (!fileName.contains(".")) {
      path += "." + defaultExtension;
    }
    return new File(path);
  }
  
  /**
   * Removes the extension from a given string.
   * 
   * @param filePath   A file path.
   * 
   * @return The path without the extension or <code>null</code> if file path is <code>null</code>.
   */
  public static String removeExtension(String filePath) {
    if(filePath != null) {
      // The last dot anywhere in the path is cut, so a dot in a folder name is removed when the
      // file name has none.
      int dotPos = filePath.lastIndexOf('.');
      if (dotPos != -1) {
        filePath = filePath.substring(0, dotPos);
      }
    }
    return filePath;
  }

  /**
   * Tells if the URL corresponds to a file on a network drive.
   * 
   * @param url - a URL instance.
   * 
   * @return <code>True</code> if the URL points to a UNC path.
   */
  public static boolean isFromUNCPath(URL url) {
    // A UNC file URL keeps the empty authority and the server's "//" in its path, which gives four
    // slashes in a row.
    return ((url != null) && (url.toString().startsWith("file:////")));
  }

  /**
   * Tells if the URL corresponds to a file on a virtual drive of the local
   * machine.
   * 
   * @param urlString - a URL string representation.
   * 
   * @return <code>True</code> if the file which the URL point at is a virtual drive on the machine.
   */
  public static boolean isFromLocalDrive(String urlString) {
    URL url = null; 
    try {
        url = correct(new URL(urlString));
    } catch (MalformedURLException e) {
      // just go away
    }

    return ((url != null) && ("file".equals(url.getProtocol())) && (!isFromUNCPath(url)));
  }

  /**
   * Tells if the URL corresponds to a file on a virtual drive of the local
   * machine.
   * 
   * @param url - a URL instance.
   * 
   * @return <code>True</code> if the file which the URL points to is a virtual drive on the machine.
   */
  public static boolean isFromLocalDrive(URL url) {
    return ((url != null) && ("file".equals(url.getProtocol())) && (!isFromUNCPath(url)));
  }

  /**
   * Get the canonical url (retrieve the authority)
   * 
   * @param url - the URL.
   * @return the canonical url (URL).
   */
  public static URL getCanonicalURL(URL url) {
    URL canonicalURL = url;
    try {
      if (isFromLocalDrive(url)) { 
        canonicalURL = correct(getCanonicalFileFromFileUrl(url));
      }
    } catch (MalformedURLException e) {
      // just go away
    }
    return canonicalURL;
  }

/**
   * Computes the canonical file, based on the most accurate information we can get for its parent dir.
   * 
   * @param baseUrl The base URL
   * @param href The href value.
   * @return The resolved file.
   * @throws IOException Problems computing canonical file.
   */
  public static File computeCanonicalFile(URL baseUrl, String href) throws IOException {
    File file = new File(href);
    boolean baseIsFile = baseUrl != null && "file".equals(baseUrl.getProtocol());
    // Only a relative href with a "file" base is resolved against the base's parent folder;
    // everything else is canonicalised as it stands.
    if(baseIsFile && !file.equals(file.getAbsoluteFile())) {
      // needs resolving
      String basePath = null;
      if(baseUrl != null) {
        String path = baseUrl.getPath();
        // Outside macOS and Linux the leading '/' of a path such as "/C:/dir/f" is dropped so File
        // treats it as a drive path.
        if (path.startsWith("/") && !PlatformDetector.isMacOS() && !PlatformDetector.isLinux()) {
          // Strip the initial '/'.
          path = path.substring(1);
        }
        basePath = uncorrect(new File(path).getParentFile().toString());
      }
      
      file = new File(basePath, href).getCanonicalFile();
    } else {
      file = file.getCanonicalFile();
    }
    return file;
  }
  
  /**
   * Returns (if possible) the extension of a file contained by the input url (as a string).
   * 
   * @param urlAsString url
   * @return file extension
   */
  public static String getExtension(String urlAsString) {
    return FileSystemUtil.getExtension(removeQueryOrAnchorFromName(urlAsString));
  }
  
  /**
   * Removes the query or the anchor from a string that is the name of a file.
   * 
   * @param name - the string which represent the name of the file possible with query or anchor.
   * @return the full name of the file without query or anchor.
   */
  public static String removeQueryOrAnchorFromName(String name) {
    if (name != null) {
      // A query takes priority: everything from '?' onwards is removed, which also drops any later
      // anchor; '#' is only searched for when there is no '?'.
      int indexQ = name.indexOf("?");
      if (indexQ != -1) {
        name = name.substring(0, indexQ);
      } else {
        int index = name.indexOf("#");
        if (index != -1) {
          name = name.substring(0, index);
        }
      }
    }

    return name;
  }
  
  /**
   * Removes the anchor from an <code>URL</code>.
   * 
   * @param url - a URL.
   * @return the URL without the anchor, if the <code>URL</code> 
   *         does not contain an anchor returns the <code>URL</code> itself.
   */
  public static URL removeAnchor(URL url) {
    if (url != null && url.getRef() != null) {
      String stringURL = url.toString();
      // The first '#' is used; if the URL cannot be rebuilt, the original is returned.
      int index = stringURL.indexOf("#");
      if (index != -1) {
        try {
          url = new URL(stringURL.substring(0, index));
        } catch (MalformedURLException me) {
          //Nothing to do here, just return the initial URL.
        }
      }
    }
    return url;
  }
  
  /**
   * Removes the query and everything after it.
   * Consider this url: file://host.example/test?login=hi#c.iheader
   * 
   * @param url - the input URL.
   * @return file://host.example/test
   */
  public static URL removeQuery(URL url) {
    if (url != null) {
      String stringURL = url.toString();
      // The cut starts at the first '?', so any anchor after it is dropped too.
      int index = stringURL.indexOf("?");
      if (index != -1) {
        try {
          url = new URL(stringURL.substring(0, index));
        } catch (MalformedURLException me) {
          //Nothing to do here, just return the initial URL.
        }
      }
    }
    return url;
  }
  
  /**
   * Correct a specific DB URL string avoiding the default resolver mechanism 
   * that will treat the CHAIN_START operator as a URL protocol, making the URL invalid.
   * In order to avoid this we can(&must) ignore the escape of the chain-operator.
   * @param url - the url to correct as a string.
   * @return corresponding string for Java platform that is corrected.
   */
  public static String correctDBUrl(String url){
    return ro.dalvetec.io.b.d(url);
  }
  
  /**
   * Try to make relative <code>destURL</code> from <code>baseURL</code>
   * 
   * @param baseURL - source URL.
   * @param destURL - destination URL to be relativized.
   * @return - relative URI from source to destination, or <code>destURL</code>
   *         if can't be relativized.
   */
  public static String makeRelative(URL baseURL, URL destURL) {
    // With query part and reference part.
    return makeRelative(baseURL, destURL, true, true);
  }
    
  /**
   * Try to make relative <code>destURL</code> from <code>baseURL</code>
   * 
   * @param baseURL - source URL.
   * @param destURL - destination URL to be relativized.
   * @param addQueryPart - if <code>true</code> the query part will be in returned destination URL.
   * @param addRefPart - if <code>true</code> the reference part will be in returned destination URL.
   * 
   * @return - relative destination URI from source, or <code>destURL</code> if can't be relativized.
   */
  public static String makeRelative(URL baseURL, URL destURL, boolean addQueryPart, boolean addRefPart) {
    // Registered customizers for the base protocol get the first chance; the first non-null answer
    // wins, and their failures are only printed so the generic algorithm still runs.
    try {
      if (customizersProvider != null) {
        List customizers = customizersProvider.b(
            baseURL.getProtocol());
        if (customizers != null) {
          int size = customizers.size();
          for (int i = 0; i < size; i++) {
            RelativeReferenceResolver customizer = 
              (RelativeReferenceResolver) customizers.get(i);
            String relativePath = customizer.makeRelative(baseURL, destURL);
            if (relativePath != null) {
              return relativePath;
            }
          }
        }
      }
    } catch (Exception e) {
      // Unexpected exception.
      e.printStackTrace();
    }
    
    // If the protocols are different, we can't do anything. We return the destURL as String. 
    // We might have stuff for http when the editors are using the file protocol.
    String baseProtocol = baseURL.getProtocol();
    String destProtocol = destURL.getProtocol();
    // Protocol, host and port must all match, otherwise the absolute destination is returned
    // unchanged.
    if (!BasicEqualer.verifyEquals(baseProtocol , destProtocol)){
      return destURL.toString();
    }
    
    // If the hosts are different we cannot make relative. We return the destURL as String.  
    // We might have stuff for http when the editors are using the file protocol.
    String baseHost = baseURL.getHost();
    String destHost = destURL.getHost();
    if (!BasicEqualer.verifyEquals(baseHost, destHost)){
      return destURL.toString();
    }
    
    // If the ports are different, we can't do anything. We return the destURL as String. 
    // We might have stuff for http when the editors are using the file protocol.
    int basePort = -1;
    if (baseURL != null) {
      basePort = baseURL.getPort();
    }
    int destPort = -1;
    if (destURL != null) {
      destPort = destURL.getPort();
    }
    if (basePort != destPort ){
      return destURL.toString();
    }
    
    int i = 0;
    
    String basePath = baseURL.getPath();
    String destPath = destURL.getPath();
    String query = null;
    if (addQueryPart) {
      query = destURL.getQuery(); 
    }
    String ref = null;
    if (addRefPart) {
      ref = destURL.getRef();
    }
    
    // For URLs nxdUtil recognises, its own paths replace the plain URL paths, but only when both
    // base and destination are recognised.
    if (nxdUtil != null) {
      if (nxdUtil.e(baseURL) && nxdUtil.e(destURL)) {
        String nPath = nxdUtil.b(baseURL);
        if (nPath != null) {
          basePath = nPath;
        }
        nPath = nxdUtil.b(destURL);
        if (nPath != null) {
          destPath = nPath;
        }
      }
    }
    
    // Comparison runs only up to the length of the shorter path.
    int destLen = destPath.length();
    int baseLen = basePath.length();

    // Limit to shorter of both
    int theEnd = destLen < baseLen ? destLen : baseLen;

    // Compare up to separator. That is the root.
    for (; i < theEnd; i++) {
      if (destPath.charAt(i) != basePath.charAt(i))
      {
        break;
      }
    }

    // i is now the length of the common character prefix, which can stop in the middle of a
    // segment, e.g. "/a/bc" and "/a/bd" share "/a/b".
    String root = destPath.substring(0, i);
    // Backup to first slash.
    while (i > 0) {
      --i;
      if (root.charAt(i) == '/') {
        i++;
        break;
      }
    }
    // The part we care about is base - root
    String pathPart = basePath.substring(i);  // get the "unique" part of the string
    String rootPlusDestPart = destPath.substring(i);  // get the "unique" part of the string

    // If the roots is just "/", so on the second level for Windows, we can't make relative. 
    // We return destPath as string. 
    if (PlatformDetector.isWin32() && i == 1 && 
        ((basePath.length() > 2 && basePath.charAt(2) == ':') 
         || (destPath.length() > 2 && destPath.charAt(2) == ':'))) {
      return destURL.toString();
    }
    
    String result;

    // The general case we use '../'
    StringTokenizer tokenizerBasePath = new StringTokenizer(pathPart, "/", true);
    List<String> listTokenizerBasePath = new ArrayList<String>(10);
    while (tokenizerBasePath.hasMoreTokens()) {
      listTokenizerBasePath.add(tokenizerBasePath.nextToken());
    }

    StringBuilder combine = new StringBuilder();
    int endList = listTokenizerBasePath.size();
    for (i = 0; i < endList; i = i + 2) {
      // The last token is normally the base file name with no "/" after it, so it adds no "../";
      // e.g. "x/y/f.xml" gives "../../".
      if (i + 1 < endList && listTokenizerBasePath.get(i + 1).equals("/")) {
        combine.append("..");
        combine.append("/");
      }
    }

    result = combine + rootPlusDestPart;

    
    
    // Special case: if base and destination are the same we return ".".
    if (result.length() == 0) {
      result = ".";
    }

    // Query and ref are appended only when the flags asked for them and they are non-empty.
    if (query != null && query.length() > 0) {
      result+= "?" + query;
    }
    if (ref != null && ref.length() > 0) {
      result+= "#" + ref;
    }
    
    return result;
  }

  /**
   * Obtain as string the relative location between base and target.
   * Both are present as string.
   * @param baseURLString - Base URL as string.
   * @param targetURLString - Target URL as string.
   * 
   * @return Relative location or <code>targetURLString</code> if cannot be relativized. 
   */
  public static String getRelativeLocation(String baseURLString, String targetURLString){
    String result = "";
    try {
      URL url1 = new URL(baseURLString);
      URL url2 = new URL(targetURLString);
      result = getRelativeLocation(url1, url2);
    } catch (Exception e) {
      // ignore exception. Return target URL as string
      return targetURLString;
    }
    return result;
  }
  
  /**
   * Obtain the relative location between base and target.
   * @param baseURL - Base location for computing.
   * @param dest - Target location.
   * 
   * @return Relative location or <code>dest</code> if cannot be relativized.
   */
  public static String getRelativeLocation(URL baseURL, URL dest) {
    String result = "";
    
    // Get protocols.
    String baseProtocol = baseURL.getProtocol();
    String destProtocol = dest.getProtocol();
    
    // If the protocols are different, we can't do anything. 
    // We return the destURL as string. 
    if (!baseProtocol.equals(destProtocol)){
      result = dest.toString();
      return result;
    }
    
    // Get paths.
    String basePath = baseURL.getPath();
    String destPath = dest.getPath();
    result = getRelativePath(basePath, destPath);
    return result;
  }

  /**
   * Builds a string representation of a list of URLs, without their user info.
   * 
   * @param urls - the list of URLs.
   * @return the string representation or <code>null</code> if the list is <code>null</code>.
   */
  public static String urlList2String(List urls) {
    if (urls == null) {
      return null;
    }
    StringBuilder result = new StringBuilder("[");
    Iterator iterator = urls.iterator();
    while (iterator.hasNext()) {
      result.append(clearUserInfo((URL) iterator.next()));
      if (iterator.hasNext()) {
        result.append(", ");
      }
    }
    result.append("]");
    return result.toString();
  }

  /**
   * Converts a location to an URL. If the location is not a valid URL it is
   * considered a file path.
   * 
   * @param location - the location as a string.
   * @return the URL or <code>null</code> if it cannot be converted.
   */
  public static URL convertToURL(String location) {
    URL url = null;
    try {
      // The string is first tried as a URL; only when that fails is it taken as a file path.
      url = new URL(correct(location, false));
    } catch (MalformedURLException e) {
      try {
        url = correct(new File(location));
      } catch (MalformedURLException ex) {
        // return null
      }
    }
    return url;
  }

  /**
   * Determines whether a character is allowed inside a URL part.
   * 
   * @param ch - the character to check.
   * @return <code>false</code> for the URL delimiters '#', '/', ':', '?' and '@'.
   */
  public static boolean isCharAllowedInURLPart(char ch) {
    switch (ch) {
      case '#':
      case '/':
      case ':':
      case '?':
      case '@':
        return false;
      default:
        return true;
    }
  }

  /**
   * Obtains information about an URL.
   * 
   * @param url - the URL.
   * @return the URL information.
   * @throws MalformedURLException
   */
  public static b getURLInfo(URL url) throws MalformedURLException {
    return new b(url);
  }

  /**
   * Gets the value of a parameter from the query of an URL.
   * 
   * @param url - the URL.
   * @param parameterName - the name of the parameter.
   * @return the decoded value of the parameter or <code>null</code>.
   */
  public static String getURLParameterValue(URL url, String parameterName) {
    try {
      b urlInfo = getURLInfo(url);
      if (urlInfo == null) {
        return null;
      }
      LinkedHashMap<String, String> parameters = urlInfo.f();
      if (parameters == null) {
        return null;
      }
      return uncorrect(parameters.get(parameterName));
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Resolves a system ID against a base URL.
   * 
   * @param baseURL - the base URL, may be <code>null</code>.
   * @param systemID - the system ID to resolve.
   * @return the resolved URL or <code>null</code> if it cannot be resolved.
   */
  public static URL resolveRelativeSystemIDs(URL baseURL, String systemID) {
    if (systemID != null) {
      try {
        // Without a base the system ID has to be an absolute URL on its own.
        if (baseURL == null) {
          return new URL(systemID);
        }
        try {
          URL resolved = null;
          if (nxdUtil != null && nxdUtil.e(baseURL)) {
            resolved = nxdUtil.d(baseURL, systemID);
          }
          if (resolved == null) {
            resolved = new URL(baseURL, systemID);
          }
          return resolved;
        } catch (MalformedURLException e) {
          return new URL(systemID);
        }
      } catch (MalformedURLException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Resolves a system ID to a file, relative to the base system ID if needed.
   * 
   * @param baseSystemID - the base system ID.
   * @param systemID - the system ID to resolve.
   * @return the resolved file.
   */
  public static File resolveRelativeSystemID(String baseSystemID, String systemID) {
    try {
      // An absolute URL system ID is used directly; otherwise a relative path is resolved against
      // the folder of the base file.
      return getCanonicalFileFromFileUrl(new URL(systemID));
    } catch (MalformedURLException e) {
      File file = new File(systemID);
      File baseFile = null;
      try {
        baseFile = getCanonicalFileFromFileUrl(new URL(baseSystemID));
      } catch (MalformedURLException ex) {
        // no base file
      }
      if (!file.isAbsolute() && baseFile != null) {
        file = new File(baseFile.getParentFile(), systemID);
      }
      return file;
    }
  }

  /**
   * Determines whether the resource from an URL is read-only.
   * 
   * @param url - the URL.
   * @return <code>true</code> if the resource is read-only.
   */
  public static boolean isReadOnly(URL url) {
    if (url != null) {
      File file = getCanonicalFileFromFileUrl(url);
      // A local file that exists but is not writable is read-only; otherwise nxdUtil decides for
      // URLs it recognises.
      if (file != null && file.exists() && file.isFile() && !file.canWrite()) {
        return true;
      }
      if (nxdUtil != null && nxdUtil.e(url)) {
        return nxdUtil.c(url);
      }
    }
    return false;
  }

  /**
   * Gets the top archive file for a "zip" URL.
   * 
   * @param url - the URL.
   * @return the archive file or <code>null</code>.
   */
  public static File getTopArchive(URL url) {
    File archive = null;
    if ("zip".equals(url.getProtocol())) {
      String path = url.getPath();
      try {
        URL archiveURL = new URL(uncorrect(path));
        if ("file".equals(archiveURL.getProtocol())) {
          archive = getTopArchive(archiveURL.getFile());
        }
      } catch (MalformedURLException e) {
        // return null
      }
    }
    return archive;
  }

  /**
   * Gets the top archive file from a path that points inside an archive.
   * 
   * @param path - the path.
   * @return the first existing ancestor, or the archive file if its name ends with '!'.
   */
  public static File getTopArchive(String path) {
    File archive = null;
    File file = new File(path);
    File parent = file.getParentFile();
    File child = file;
    // Go up until an existing ancestor is found.
    for (; parent != null && !parent.exists(); parent = parent.getParentFile()) {
      child = parent;
    }
    if (parent != null) {
      String name = child.getName();
      // A segment ending in '!' names the archive itself, so the archive is that name without the
      // '!' under the existing parent.
      if (child.getName().endsWith("!")) {
        String archiveName = name.substring(0, name.length() - 1);
        archive = new File(parent, archiveName);
      } else {
        archive = parent;
      }
    }
    return archive;
  }

  /**
   * Copies the user info from the source URL to the target URL, if they have the
   * same host and the target has no user info.
   * 
   * @param source - the URL with the authentication info.
   * @param target - the target URL.
   * @return the target URL with the authentication info.
   */
  public static URL addAuthenticationInfo(URL source, URL target) {
    // Credentials are copied only between URLs on the same host, and never over user info the
    // target already has.
    if (BasicEqualer.verifyEquals(target.getHost(), source.getHost()) && getUserInfo(target.toString()) == null) {
      String userInfo = getUserInfo(source.toString());
      if (userInfo != null) {
        String user = extractUser(userInfo);
        String password = extractPassword(userInfo);
        try {
          target = attachUserInfo(target, user, password.toCharArray());
        } catch (MalformedURLException e) {
          // return the target unchanged
        }
      }
    }
    return target;
  }

  /**
   * Copies the reference from the source URL to the target URL, if the target has none.
   * 
   * @param source - the URL with the reference.
   * @param target - the target URL.
   * @return the target URL with the reference.
   */
  public static URL addReferenceInfo(URL source, URL target) {
    if (source.getRef() != null && target.getRef() == null) {
      String ref = source.getRef();
      try {
        target = new URL(target.toExternalForm() + "#" + ref);
      } catch (MalformedURLException e) {
        // return the target unchanged
      }
    }
    return target;
  }

  /**
   * Corrects both URLs and makes the destination relative to the base.
   * 
   * @param baseURL - source URL.
   * @param destURL - destination URL to be relativized.
   * @param addQueryPart - if <code>true</code> the query part will be in returned destination URL.
   * @param addRefPart - if <code>true</code> the reference part will be in returned destination URL.
   * @return relative destination URI from source.
   */
  public static String correctAndMakeRelative(URL baseURL, URL destURL, boolean addQueryPart, boolean addRefPart) {
    try {
      // If correcting either URL fails, both are relativized uncorrected.
      return makeRelative(correct(baseURL), correct(destURL), addQueryPart, addRefPart);
    } catch (MalformedURLException e) {
      return makeRelative(baseURL, destURL, addQueryPart, addRefPart);
    }
  }

  /**
   * Obtain the clean string representation of text that can be used 
   * in insertLink DocumentFragment.
   * @param locations - List of locations to integrate in clean text.
   * @param base - Base location for all computing.
   * 
   * @return Return the clean string representation of text that can be used in insertLink DocumentFragment.
   */
  public static String getInsertStringRepresentation(List<URL> locations, URL base){
    StringBuilder result = new StringBuilder();
    for(int i = 0; i < locations.size(); i++) {
      URL location = locations.get(i);
      // User info is dropped before relativizing so credentials never end up in the inserted text.
      URL cleanLoc = clearUserInfo(location);
      if(cleanLoc != null) {
        location = cleanLoc;
      }
      String dest = makeRelative(base, location);
      if (dest != null) {
        result.append(dest);
      }
      if(i < locations.size() - 1) {
        result.append(" ");
      }
    }
    return result.toString();
  }
  
  /**
   * Opens a stream which can be used to write into the specified URL.
   * @param url The URL.
   * @return An OutputStream used to write into the specified URL.
   * @throws IOException
   */
  public static OutputStream openOutputStream(URL url) throws IOException{
    return openOutputStream(url.openConnection());
  }
  
  /**
   * Opens a stream which can be used to write into the specified URL connection.
   * @param con The URL connection.
   * @return An OutputStream used to write into the specified URL.
   * @throws IOException
   */
  public static OutputStream openOutputStream(URLConnection con) throws IOException{
    return openOutputStream(con, Collections.<String, String>emptyMap());
  }
  
  
  
  /**
   * Opens a stream which can be used to write into the specified URL connection.
   * @param con The URL connection.
   * @param requestProperties The request properties to set on the connection.
   * @return An OutputStream used to write into the specified URL.
   * @throws IOException
   */
  public static OutputStream openOutputStream(
      final URLConnection con, 
      Map<String, String> requestProperties) throws IOException {
    // Output must be enabled before connect, and HTTP targets are written with PUT rather than the
    // default GET.
    con.setDoOutput(true);
    if (con instanceof HttpURLConnection) {
      final HttpURLConnection httpcon = (HttpURLConnection) con;
      httpcon.setRequestMethod("PUT");
    }
    
    // Request properties have to be set before connect; after connecting the connection rejects
    // them.
    for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
      con.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
    }
    OutputStream os = null;
    try{
      // For a "file" URL whose target does not exist yet, connect throws FileNotFoundException; in
      // that case the file is created directly instead of failing.
      con.connect();
    } catch(FileNotFoundException e) {
      if("file".equals(con.getURL().getProtocol()) 
          && !getCanonicalFileFromFileUrl(con.getURL()).exists()) {
        try{
          os = new FileOutputStream(getCanonicalFileFromFileUrl(con.getURL()));
        } catch(IOException ioe) {
          // If the file cannot be created either, the original FileNotFoundException is rethrown
          // rather than the secondary error.
          throw e;
        }
      }
    }
    if(os == null) {
      try{
        // File connections may not support output and throw UnknownServiceException; for "file"
        // URLs that falls back to a FileOutputStream on the local file.
        os = con.getOutputStream();
      } catch(UnknownServiceException use) {
        if("file".equals(con.getURL().getProtocol())) {
          os = new FileOutputStream(getCanonicalFileFromFileUrl(con.getURL()));
        } else {
          throw use;
        }
      }
    }
    // The final copy lets the anonymous filter reach the unwrapped stream.
    final OutputStream provOS = os;
    
    if (con instanceof HttpURLConnection) {
      final HttpURLConnection snapCon = (HttpURLConnection) con;
      // Only HTTP connections get this wrapper, so the server's status is checked once the body
      // has been written; other protocols return the raw stream and report nothing on close.
      os = new FilterOutputStream(os) {
        
        @Override
        public void write(byte b[], int off, int len) throws IOException {
          // Writes go straight to the underlying stream, since FilterOutputStream would otherwise
          // write the array one byte at a time.
          provOS.write(b, off, len);
        }
        
        @Override
        public void close() throws IOException {
          // The body has to be flushed and closed before getResponseCode, because reading the
          // status is what sends the PUT and waits for the reply.
          super.close();
          int code = snapCon.getResponseCode();
          // Any status outside 200-299 is turned into an IOException on close, e.g. "403
          // Forbidden", so callers have to close the stream to learn whether the write succeeded.
          if (code < 200 || code >= 300) {
            throw new IOException(code + " " + snapCon.getResponseMessage());
          }
        }
      };
    }
    
    return os;
  }
  
  
  /**
   * Determines whether the given <code>URL</code> is a local folder.
   * 
   * @param url the URL
   * @return <code>true</code> if the URL represents a local folder  
   */
  public static boolean isLocalFolder(URL url){
    boolean localFolder = false;
    File f = getCanonicalFileFromFileUrl(url);
    if(f!= null && f.isDirectory()) {
      localFolder = true;
    }
    return localFolder;
  }
  
  /**
   * Wrapper method for disconnecting a URL connection
   * 
   * @param con connection
   */
  public static void disconnect(URLConnection con){
    if(con instanceof HttpURLConnection) {
      HttpURLConnection httpcon = (HttpURLConnection) con;
      httpcon.disconnect();
    }
  }
  
  /**
   * Returns the relative path between the source file and the destination file.
   *
   * @param src The source file.
   * @param dest The destination file.
   * 
   * @return The relative path.
   */
  public static String getRelativePath(String src, String dest) {
    return FileSystemUtil.getRelativePath(src, dest, '/');
  }
  
  /**
   * Determines whether this <code>URL</code> has a remote access protocol.
   * 
   * @param url URL
   * @return <code>true</code> if protocol is HTTP(S), FTP or SFTP.  
   */
  public static boolean hasRemoteAccessProtocol(URL url){
    return (url != null) && 
        ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol())
        || "ftp".equals(url.getProtocol()) || "sftp".equals(url.getProtocol()));
  }
  
  /**
   * Set relative references customizers provider. 
   * It is returning the proper list of customizers that can make relative URLs.
   * 
   * @param customizersProvider input provider.
   */
  public static void setRelativeReferencesCustomizersProvider(
      ro.dalvetec.exml.workspace.b.b.b customizersProvider) {
    URLUtil.customizersProvider = customizersProvider;
  }
  
  /**
   * Get the table keys that is used in almost every component where URLS are used as keys.
   * 
   * @param url - the original full URL string
   * @param removeQueryAndAnchorFromName - <code>true</code> to remove query from name.
   * @return String representing the cleared URL with no user info.
   */
  public static String getEditorLocationKey(URL url, boolean removeQueryAndAnchorFromName) {
    String resultURL = url.toString();
    try {
      url = correct(url);
      URL cleared = clearUserInfo(url);
      if (cleared != null) {
        //use user_info removed reference as key
        resultURL = cleared.toString();
      } else {
        // A URL whose user info cannot be cleared still gets a key, built from its original text.
        System.err.println("Could not clear user info for:" + url);
      }
    } catch (MalformedURLException ex) {
      ex.printStackTrace();
    }
    
    // Even when the query is kept, the anchor is always cut so that URLs differing only in anchor
    // map to the same key.
    if (removeQueryAndAnchorFromName) {
      resultURL = removeQueryOrAnchorFromName(resultURL);
    } else{
      
      // We still need to strip the anchor.
      if (url.getRef() != null) {
        int i = resultURL.lastIndexOf("#");
        if(i != -1){
          resultURL = resultURL.substring(0, i);
        }
      }
    }
    
    return resultURL;
  }
  
  /**
   * Copy the content that sits on the sourceURL into the destinationURL.
   * @param sourceURL - the source of the copy.
   * @param destinationURL - the destination of the copy
   * @return the final (corrected)destination URL
   *  
   */
  @SuppressWarnings("resource")
  public static URL copyURL(URL sourceURL, URL destinationURL)  throws MalformedURLException, IOException {
    URLConnection sourceConn = null, destinationConn = null;
    InputStream is = null;
    try{
      // The source stream is closed and both connections are disconnected in finally, even when
      // the copy fails.
      sourceConn = correct(sourceURL).openConnection();
      is = sourceConn.getInputStream();
      URL correctedDestinationURL = correct(destinationURL);
      destinationConn = correctedDestinationURL.openConnection();
      OutputStream os = null;
      try{
        os =  openOutputStream(destinationConn);
      } catch(UnknownServiceException use) {
        // Destinations that do not support output are written as local files when they use the
        // "file" protocol.
        if("file".equals(correctedDestinationURL.getProtocol())) {
          File f = getCanonicalFileFromFileUrl(correctedDestinationURL);
          os = new FileOutputStream(f);
        } else {
          throw use;
        }
      }
      FileSystemUtil.copyInputStreamToOutputStream(is, os, true);
      return correctedDestinationURL;
    } finally {
      disconnect(sourceConn);
      disconnect(destinationConn);
      if(is != null) {
        is.close();
      }
    }
  }
  
  /**
   * Copies the bytes of an URL into a file.
   * @param url The URL.
   * @param target The target file.
   * @throws MalformedURLException
   * @throws IOException
   */
  @SuppressWarnings("resource")
  public static void copyURLToFile(URL url, File target)  throws MalformedURLException, IOException {
    URLConnection con = null; 
    InputStream is = null;
    try{
      con = openConnection(correct(url));
      is = con.getInputStream();
      File parent = target.getParentFile();
      // Missing parent folders are created before the target file is opened.
      if(parent != null && !parent.exists()) {
        parent.mkdirs();
      }
      FileOutputStream os = new FileOutputStream(target);
      FileSystemUtil.copyInputStreamToOutputStream(is, os, true);
    } finally {
      disconnect(con);
      // The source stream stays open when the target cannot be opened; closing it again after
      // the copy does nothing.
      if(is != null) {
        is.close();
      }
    }
  }
  
  /**
   * Map a string list to an URL list.
   * @param stringList - the list of string.
   * @return the URL list.
   */
  public static List<URL> getURLListFromStringList(List stringList){
    List<URL> result = new ArrayList<URL>();
    Iterator iterator = stringList.iterator();
    while (iterator.hasNext()) {
      try {
        URL url = new URL((String) iterator.next());
        URL corrected = correct(url);
        result.add(corrected);
      } catch (MalformedURLException ex) {
        //nothing to do here.
      }
    }
    return result;
  }
  
  /**
   * Determines whether the given URL is not null and its protocol is among the
   * following: file, ftp, sftp, http or https
   * 
   * @param url The URL to verify.
   * @return true if the conditions are respected, false otherwise.
   */
  public static boolean hasCommonProtocol(URL url){
    boolean result = false;
    if(url != null) {
      String protocol = url.getProtocol();
      result = (("file".equals(protocol)) 
          || ("ftp".equals(protocol))
          || ("sftp".equals(protocol))
          || ("http".equals(protocol)) 
          || ("https".equals(protocol)));
    } 
    return result;
  }
  
  /**
   * Opens the URL the safe way.
   * 
   * @param url the url to be opened.
   * @return the url connection.
   * @throws IOException
   */
  public static URLConnection openConnection(URL url) throws IOException {
    if(logger.isDebugEnabled()){
      logger.debug("Open Connection to " + url);
    }
    URLConnection con = url.openConnection();
    try{
      // Caching is turned off so repeated reads see the current content; a connection that rejects
      // this is still used.
      con.setUseCaches(false);
    } catch(Exception e) {
      e.printStackTrace();
    }
    con.connect();
    return con;
  }
  
  /**
   * Decides if path is definitely a relative path.
   * 
   * @param path The test path.
   * @return <code>true</code> if the path is definitely a relative path.
   */
  public static boolean isDefinitelyRelativePath(String path) {
     boolean isRelative = isRelativePath(path);
     // A path without a known scheme but containing ':', such as "C:foo", is not treated as
     // definitely relative.
     if(isRelative && path!= null && path.contains(":")){
       //If it is a relative path, it should not contain the ":" character.
       isRelative = false;
     }
     return isRelative;
  }
  
  /**
   * Decides if path is a relative path.
   * 
   * @param path The test path.
   * @return <code>true</code> if the path is definitely a relative path.
   */
  public static boolean isRelativePath(String path) {
    boolean isRelative = true;
    if (path != null) {
      // Only paths containing ":/" are parsed as URIs; any scheme makes them absolute, and a parse
      // failure leaves them relative.
      if (path.startsWith("urn:") || hasSpecialURIScheme(path)) {
        isRelative = false;
      } else if (path.contains(":/")) {
        try {
          URI uri = new URI(path);
          String scheme = uri.getScheme();
          isRelative = (scheme == null);
        } catch (URISyntaxException e) {
          // Return that is relative
        }
      }
    }
    return isRelative;
  }

  /**
   * Gets parent URL.
   * @param url The URL for which to get the parent.
   * @return The parent URL.
   * @throws MalformedURLException
   */
  public static URL getParentURL(URL url) throws MalformedURLException {
    URL parentURL = url;
    String path = url.getPath();
    if("file".equals(url.getProtocol())) {
      // File paths are turned into platform files so the parent follows local path rules.
      File f = new File(uncorrect(path));
      String parent = f.getParent();
      if(parent != null) {
        parentURL = correct(new File(parent));
      }
    } else {
      File f = new File(path);
      String parentPath = f.getParent();
      if(parentPath != null) {
        parentPath = parentPath.replace('\\', '/');
        // File.getParent can drop the leading '/' of a host-less path; it is put back so the
        // parent stays absolute.
        if(path.startsWith("/") && !parentPath.startsWith("/") && "".equals(url.getHost())) {
          parentPath = '/' + parentPath;
        }
        parentURL = new URL(
            url.getProtocol(), 
            url.getHost(), 
            url.getPort(), 
            parentPath);
      }
    }
    return parentURL;
  }
  
  /**
   * Gets common ancestor URL.
   * @param url1 First URL
   * @param url2 Second URL
   * @return The common ancestor.
   * @throws MalformedURLException
   */
  public static URL getCommonAncestorURL(URL url1, URL url2) throws MalformedURLException {
    URL retVal = null;
    if(url1.getHost().equals(url2.getHost())){
      URL parent1 = url1;
      if(url1.toExternalForm().equals(url2.toExternalForm())){
        //They are equal, the parent is url1.
        retVal = url1;
      } else {
        //Not equal, need to get the common parent.
        URL parent2 = getParentURL(url2);
        // getParentURL returns the same instance at the root, so a root url2 yields no ancestor.
        if(url2 != parent2){
          //Walk up from url1 until an ancestor is the parent of url2 or one of its folders.
          String folder2 = parent2.toExternalForm();
          while(parent1 != null){
            // Ancestry is tested as a prefix of url2's parent that ends at a '/', walking url1
            // upwards until the parent stops changing.
            String ancestor = parent1.toExternalForm();
            if(folder2.equals(ancestor)
                || folder2.startsWith(ancestor.endsWith("/") ? ancestor : ancestor + "/")){
              return parent1;
            }
            URL nextParent = getParentURL(parent1);
            if(!nextParent.equals(parent1)){
              parent1 = nextParent;
            } else {
              //Reached the root, no common ancestor found.
              parent1 = null;
            }
          }
        }
      }
    }
    return retVal;
  }
  
  /**
   * Makes a relative System ID absolute.
   * 
   * @param baseSystemID The system ID of the parent entity.
   * @param systemID The relative System ID.
   * @return  The absolute System ID.
   */
  public static String makeAbsolute(String baseSystemID, String systemID) {
    String newURL = null;
    // Absolute IDs are returned unchanged; a relative ID with no usable base gives null.
    if (isRelativePath(systemID)) {
      if (baseSystemID != null) {
        try {
          URL baseURL = new URL(baseSystemID);
          URL currentURL = new URL(baseURL, systemID);
          newURL = currentURL.toString();
        } catch (MalformedURLException e) {
          if (logger.isDebugEnabled()) {
            logger.debug(e, e);
          }
        }
      }
    } else {
      newURL = systemID;
    }
    return newURL;
  }
  
  /**
   * Check for URIs with unknown URL schemes (protocols), like:
   * null:view <br>
   * * jndi:some_jndi_path
   * Note: good practice to return false if it is unable to decide.
   * <p>
   * Resolvers like RelativeFileResolver do not know how to handle URI with
   * unknown URL schemes and thus we should give them a way to avoid such an
   * issues.
   * 
   * @param uri Test URI (as string).
   * @return true if the uri is a URI, but not a known URL scheme (in the JVM).
   *         In any other cases like, wrong URI, no scheme, known URL scheme,
   *         etc. it returns <code>false</code>
   */
  public static boolean isURIWithUnknownURLScheme(String uri){
    try {
      if (uri != null) {
        final URI u = new URI(uri);
        final String scheme = u.getScheme();
        if (scheme != null) {
          try {
            //use the URL class to determine whether the scheme is supported by the JVM.
            new URL(uri);
            //we have a known scheme here. 
            return false;
          } catch (MalformedURLException me) {
            return true;
          }
        }
      }
    } catch (Exception ex) {
      if(logger.isDebugEnabled()){
        logger.debug(ex, ex);
      }
    }
    //return false for (invalidURI, null URI, no-scheme URI)
    return false;
  }
  
  /**
   * Parse the location reference to single values.
   * 
   * Possible formats: 
   * *#line=xx
   * *#line=xx&column=yy
   * *#char=xx
   * 
   * @param location location in format specified above
   * 
   * @return int array with the values:
   *         | location format | *#line=xx  | *#line=xx&column=yy | *#char=xx |
   *         |-----------------|------------|---------------------|-----------|
   *         | int[3]          |     [0]=xx | [0]=xx [1]=yy       | [2]=xx    |
   * 
   * Values that are missing are represented by -1. If the location is null or
   * a parsing error occurs, the remaining values are -1.
   */
  public static int[] parseLocationRef(String location){
    int position[] = new int[] {-1, -1, -1};
    if (location != null) {
      try {
        location = uncorrect(location);
        // lookingAt with a lazy prefix finds "line=" anywhere; "#line=12&column=5" gives [12, 5,
        // -1].
        String patternLine = "(.*?)line=(\\d*)(.*?)";
        Pattern p = Pattern.compile(patternLine);
        Matcher matcher = p.matcher(location);
        if (matcher.lookingAt()) {
          String value = matcher.group(2);
          position[0] = c.g(value);
          // Column is only looked for when a line was found; "char=" is read regardless.
          String patternColumn = "(.*?)column=(\\d*)(.*?)";
          Pattern pattern = Pattern.compile(patternColumn);
          Matcher matcherColumn = pattern.matcher(location);
          if (matcherColumn.lookingAt()) {
            String columnValue = matcherColumn.group(2);
            position[1] = c.g(columnValue);
          }
        }
        String patternChar = "(.*?)char=(\\d*)(.*?)";
        Pattern patternC = Pattern.compile(patternChar);
        Matcher matcherChar = patternC.matcher(location);
        if (matcherChar.lookingAt()) {
          String value = matcherChar.group(2);
          position[2] = c.g(value);
        }
      } catch (f ex) {
        //keep the values parsed so far.
      }
    }
    
    return position;
  } 
  
  /**
   * Determines if a local file exists.
   * If argument p is neither a file URL nor a JAR URL, method returns always <code>false</code>.
   * 
   * @param p - a file path as a string starting with "file:" or a JAR path.
   * 
   * @return <code>true</code> if file exists and it is a local file. 
   *         Returns <code>false</code> if file does not exists locally or malformed URL.
   */
  public static boolean existsLocalFile(String p) {
    boolean existsLocalFile = false;
    if (p.startsWith("file:")) {
      try {
        File file = getCanonicalFileFromFileUrl(new URL(p));
        existsLocalFile = file.isFile();
      } catch (MalformedURLException e) {
        //ignore, return false.
      }
    } else if (p.startsWith("jar:")) {
      InputStream is = null;
      try {
        is = new URL(p).openConnection().getInputStream();
        // For JAR URLs the entry is taken to exist only if one byte can be read; a failure on
        // close turns the answer back to false.
        is.read();
        existsLocalFile = true;
      } catch (Exception ignore) {
        //ignore any exceptions here.
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            existsLocalFile = false;
          }
        }
      }
    }
    return existsLocalFile;
  }
  
  /**
   * Encode a String using RFC-3986 encoding.
   * @param s The String which will be RFC-3986 encoded.
   * @return RFC-3986 encoded String or <code>null</code> if an encoding exception occurred.
   */
  public static String encodeURIComponent(String s) {
    String result = null;
    try {
      // URLEncoder does form encoding, so spaces ('+') become "%20" and the characters that
      // encodeURIComponent leaves alone ("!'()~") are restored, e.g. "a b!" becomes "a%20b!".
      result = URLEncoder.encode(s, "UTF-8")
        .replace("+", "%20")
        .replace("%21", "!")
        .replace("%27", "'")
        .replace("%28", "(")
        .replace("%29", ")")
        .replace("%7E", "~");
    } catch (UnsupportedEncodingException ex) {
    }
    return result;
  }
  
  /**
   * Decodes a String using UTF-8 decoding.
   * @param s The String which will be decoded with UTF-8 decoder.
   * @return UTF-8 decoded String or <code>null</code> if an encoding exception occurred or 
   * if the given String is <code>null</code>
   */
  public static String decodeURIComponent(String s) {
    if (s == null) {
      return null;
    }
    String result = null;
    try {
      result = URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
    }
    return result;
  }

  /**
   * Set nxd util.
   * @param nxdUtil nxd util
   */
  public static void setNXDUtil(ro.dalvetec.d.b.b nxdUtil) {
    URLUtil.nxdUtil = nxdUtil;
  }
  
  
  /**
   * Get the common relative path between two URLs.
   *
   * @param firstURL The first URL value
   * @param secondURL The second URL value
   * @return The common relative path value. If one of the URL is on the disk (for Windows the backslash 
   *    is used), otherwise the standard is slash ('/').
   */
  public static String getCommonRelativePath(URL firstURL, URL secondURL) {
    String result = null;
    if(firstURL != null && secondURL != null) {
      String first = firstURL.toExternalForm();
      String second = secondURL.toExternalForm();
      if(!first.isEmpty() && !second.isEmpty()) {
        int diffAt = 0;
        int slash = '/';
        int firstIdx = first.length() - 1;
        int secondIdx = second.length() - 1;
        
        // Walk both external forms backwards from their ends while the characters match; diffAt
        // becomes the index in the first string where they first differ.
        while(firstIdx > 0 && secondIdx > 0) {
          int firstChar = Character.codePointAt(first, firstIdx);
          int secondChar = Character.codePointAt(second, secondIdx);
          // Comparison is case-insensitive except on Linux.
          if(!PlatformDetector.isLinux()) {
            firstChar = Character.toLowerCase(firstChar);
            secondChar = Character.toLowerCase(secondChar);
          }
          if(firstChar != secondChar) {
            diffAt = firstIdx;
            break;
          }
          firstIdx--;
          secondIdx--;
        }
        
        // Take the common ending part
        String diff = first.substring(diffAt);
        if(diff.isEmpty()) {
          return result;
        }
        
        // Take the protocol
        String protocol = firstURL.getProtocol();
        boolean isFile = protocol.equals("file");
        // Remove the before first slash
        if(diffAt != 0) {
          // The common tail usually starts in the middle of a segment, so it is cut back to just
          // after the next '/', keeping only whole segments; with no '/' there is no common path.
          // A tail that starts with '/' starts in the middle of a segment of the second URL.
          int idx = diff.indexOf(slash, 1);
          if(idx == -1) {
            return result;
          }
          diff = diff.substring(idx + 1);
        }  else {
          // No difference at all
          if(diff.startsWith(protocol + ':')) {
            // Both URLs share the same protocol part. Remove them
            diff = diff.substring(protocol.length() + (isFile ? 2 : 3));
          }
        }
        // For local files on Windows the result uses the platform separator.
        if(PlatformDetector.isWinXPOrLater() && isFile) {
          diff = diff.replace((char)slash, File.separatorChar);
        }
        result = diff;
      }
    }
    return result;
  }
}
