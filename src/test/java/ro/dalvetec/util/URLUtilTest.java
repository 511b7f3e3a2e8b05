package ro.dalvetec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import ro.dalvetec.exml.workspace.api.util.RelativeReferenceResolver;
import ro.dalvetec.io.FileSystemUtil;

/**
 * Tests of URLUtil.
 */
public class URLUtilTest {
  /**
   * Temporary folder of a test.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The plug-ins a test sets are static: reset them.
   */
  @After
  public void resetPlugIns() {
    URLUtil.setNXDUtil(null);
    URLUtil.setRelativeReferencesCustomizersProvider(null);
  }

  /**
   * File names and paths.
   */
  @Test
  public void fileNamesAndPaths() throws Exception {
    assertEquals("b.xml", URLUtil.extractFileName(new URL("http://h/a/b.xml?q=1#r")));
    assertEquals("index.html", URLUtil.extractFileName(new URL("http://h/a/")));
    assertArrayEquals(new String[] {"http://h/a/", "b.xml"},
        URLUtil.extractPathAndFileName(new URL("http://h/a/b.xml#r")));
    assertArrayEquals(new String[] {"c:\\d\\", "e.xml"}, URLUtil.extractPathAndFileName("c:\\d\\e.xml?x"));
    assertEquals("e.xml", URLUtil.extractFileName("d/e.xml#x"));
    assertEquals("e.xml#x", URLUtil.extractFileName("d\\e.xml#x", false));
    assertEquals("xml", URLUtil.getExtension("http://h/a.b/c.xml?x.y"));
    // A dot in a folder is no extension.
    assertNull(URLUtil.getExtension("http://h/a.b/c"));
    assertEquals("/a.b/c", URLUtil.removeExtension("/a.b/c.xml"));
    assertEquals("http://h.com/a.xml", URLUtil.correctFileExtension(new URL("http://h.com/a"), "xml").toString());
    assertEquals("http://h/a.dtd", URLUtil.correctFileExtension(new URL("http://h/a.dtd"), "xml").toString());
    assertEquals(new File("/d/a.xml").getAbsoluteFile(), URLUtil.correctFileExtension(new File("/d/a"), "xml"));
    assertEquals(new File("/d/.a").getAbsoluteFile(), URLUtil.correctFileExtension(new File("/d/.a"), "xml"));
  }

  /**
   * Query, anchor and parameters.
   */
  @Test
  public void queryAnchorAndParameters() throws Exception {
    assertEquals("a.xml", URLUtil.removeQueryOrAnchorFromName("a.xml?x#y"));
    assertEquals("a.xml", URLUtil.removeQueryOrAnchorFromName("a.xml#y"));
    assertEquals("http://h/a.xml?q", URLUtil.removeAnchor(new URL("http://h/a.xml?q#r")).toString());
    URL noRef = new URL("http://h/a.xml");
    assertSame(noRef, URLUtil.removeAnchor(noRef));
    assertEquals("file://host.example/test",
        URLUtil.removeQuery(new URL("file://host.example/test?login=hi#c.iheader")).toString());
    URL withRef = new URL("http://h/a.xml#r");
    assertEquals("http://h/b.xml#r", URLUtil.addReferenceInfo(withRef, new URL("http://h/b.xml")).toString());
    assertEquals("http://h/b.xml#s", URLUtil.addReferenceInfo(withRef, new URL("http://h/b.xml#s")).toString());

    URL url = new URL("http://h/x?b=x%20y&a=1&c");
    assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<Object>(URLUtil.getURLInfo(url).f().keySet()));
    assertEquals("x y", URLUtil.getURLParameterValue(url, "b"));
    assertEquals("", URLUtil.getURLParameterValue(url, "c"));
    assertNull(URLUtil.getURLParameterValue(url, "missing"));
    assertNull(URLUtil.getURLParameterValue(new URL("http://h/x"), "a"));
  }

  /**
   * Location references, and the numbers that cannot be read.
   */
  @Test
  public void locationReferences() {
    assertArrayEquals(new int[] {12, 5, -1}, URLUtil.parseLocationRef("a.xml#line=12&column=5"));
    assertArrayEquals(new int[] {-1, -1, 40}, URLUtil.parseLocationRef("#char=40"));
    assertArrayEquals(new int[] {-1, -1, -1}, URLUtil.parseLocationRef("#line="));
    assertArrayEquals(new int[] {3, -1, -1}, URLUtil.parseLocationRef("#line=3&column="));
    assertArrayEquals(new int[] {-1, -1, -1}, URLUtil.parseLocationRef("#line=99999999999&column=5"));
    assertArrayEquals(new int[] {-1, -1, -1}, URLUtil.parseLocationRef(null));
  }

  /**
   * User info.
   */
  @Test
  public void userInfo() throws Exception {
    URL url = new URL("http://joe:secret@host:81/a.xml#r");
    assertEquals("http://joe@host:81/a.xml#r", URLUtil.maskUserInfo(url).toString());
    assertEquals("http://host:81/a.xml#r", URLUtil.clearUserInfo(url).toString());
    URL local = new URL("file:/tmp/b.xml");
    assertSame(local, URLUtil.clearUserInfo(local));
    assertEquals("[http://host:81/a.xml#r, file:/tmp/b.xml]", URLUtil.urlList2String(Arrays.asList(url, local)));
    URL source = new URL("http://joe:secret@host/a");
    assertEquals("http://joe:secret@host/b.xml?q",
        URLUtil.addAuthenticationInfo(source, new URL("http://host/b.xml?q")).toString());
    // Another host gets no credentials.
    assertEquals("http://other/b.xml", URLUtil.addAuthenticationInfo(source, new URL("http://other/b.xml")).toString());
    assertEquals("joe:secret", URLUtil.getUserInfo(url.toString()));
    assertNull(URLUtil.getUserInfo("http://host/a@b.xml"));
    assertEquals("joe", URLUtil.extractUser("joe:se:cret"));
    assertEquals("se:cret", URLUtil.extractPassword("joe:se:cret"));
    assertEquals("", URLUtil.extractPassword("joe"));
    assertNull(URLUtil.extractUser(null));
    assertEquals("ftp://u:p@h/x", URLUtil.attachUserInfo(new URL("ftp://h/x"), "u", "p".toCharArray()).toString());
  }

  /**
   * Descriptions and keys.
   */
  @Test
  public void descriptionsAndKeys() throws Exception {
    assertEquals(new File("/tmp/a b.xml").getCanonicalPath(), URLUtil.getDescription(new URL("file:/tmp/a%20b.xml")));
    assertEquals("http://joe@host/x y.xml", URLUtil.getDescription("http://joe:secret@host/x%20y.xml"));
    assertEquals("not a url", URLUtil.getDescription("not a url"));
    URL url = new URL("http://u:p@h/a b.xml?q#r");
    assertEquals("http://h/a%20b.xml?q", URLUtil.getEditorLocationKey(url, false));
    assertEquals("http://h/a%20b.xml", URLUtil.getEditorLocationKey(url, true));
  }

  /**
   * Correcting and converting, and the round trip of the escapes.
   */
  @Test
  public void correctingAndConverting() throws Exception {
    String text = "a b%#\u00e9\ud83d\ude00<>";
    assertEquals("a%20b%25#%C3%A9%F0%9F%98%80%3C%3E", URLUtil.correct(text, true));
    assertEquals("a%20b%#%C3%A9%F0%9F%98%80%3C%3E", URLUtil.correct(text, false));
    assertEquals(text, URLUtil.uncorrect(URLUtil.correct(text, true)));
    // '+' and a '%' with no two hex digits are no escapes.
    assertEquals("a+b%2 100%", URLUtil.uncorrect("a+b%2 100%"));
    assertEquals("http://h/a%20b.xml?x=%7C", URLUtil.correct(new URL("http://h/a b.xml?x=|")).toString());
    URL file = URLUtil.correct(new File("/tmp/a%b#c?d e"));
    assertEquals("file:/tmp/a%25b%23c%3Fd%20e", file.toString());
    assertEquals(new File("/tmp/a%b#c?d e"), URLUtil.getFileFromFileUrl(file, true, true, false));
    assertEquals("http://host/a%20b.xml", URLUtil.convertToURL("http://host/a b.xml").toString());
    assertEquals("file:/tmp/dir/a%20b%231.xml", URLUtil.convertToURL("/tmp/dir/a b#1.xml").toString());
    assertEquals(Collections.singletonList(new URL("http://h/a%20b")),
        URLUtil.getURLListFromStringList(Arrays.asList("http://h/a b", "no url")));
    assertEquals("xmldb:exist://localhost:8080/db/my%20docs/a.xml",
        URLUtil.correctDBUrl("xmldb:exist://localhost:8080/db/my docs/a.xml"));
    assertEquals("a%20b!%26(%C3%A9)", URLUtil.encodeURIComponent("a b!&(\u00e9)"));
    assertEquals("a b c\u00e9", URLUtil.decodeURIComponent("a%20b+c%C3%A9"));
    assertNull(URLUtil.decodeURIComponent(null));
  }

  /**
   * Classifying.
   */
  @Test
  public void classifying() throws Exception {
    URL unc = new URL("file:////server/share/a.xml");
    assertTrue(URLUtil.isFromUNCPath(unc));
    assertFalse(URLUtil.isFromUNCPath(new URL("file:/tmp/a.xml")));
    assertTrue(URLUtil.isFromLocalDrive("file:/tmp/a b.xml"));
    assertFalse(URLUtil.isFromLocalDrive("file:////server/share/a.xml"));
    assertFalse(URLUtil.isFromLocalDrive("not a url"));
    assertTrue(URLUtil.isFromLocalDrive(new URL("file:/tmp/a.xml")));
    assertFalse(URLUtil.isFromLocalDrive(unc));
    assertTrue(URLUtil.hasCommonProtocol(new URL("ftp://h/a")));
    assertFalse(URLUtil.hasCommonProtocol(new URL("jar:file:/a.jar!/b")));
    assertFalse(URLUtil.hasCommonProtocol(null));
    assertTrue(URLUtil.hasRemoteAccessProtocol(new URL("https://h/a")));
    assertFalse(URLUtil.hasRemoteAccessProtocol(new URL("file:/a")));
    assertTrue(URLUtil.isRelativePath("a/b.xml"));
    assertFalse(URLUtil.isRelativePath("http://h/a"));
    assertFalse(URLUtil.isRelativePath("mailto:joe@h"));
    assertFalse(URLUtil.isRelativePath("urn:x:y"));
    assertTrue(URLUtil.isDefinitelyRelativePath("../a.xml"));
    assertFalse(URLUtil.isDefinitelyRelativePath("C:dir/a.xml"));
    assertTrue(URLUtil.isURIWithUnknownURLScheme("jndi:some_path"));
    assertFalse(URLUtil.isURIWithUnknownURLScheme("http://h/a"));
    assertFalse(URLUtil.isURIWithUnknownURLScheme("no uri"));
    assertTrue(URLUtil.isCharAllowedInURLPart('a'));
    assertFalse(URLUtil.isCharAllowedInURLPart('#'));
  }

  /**
   * Local files and archives.
   */
  @Test
  public void localFilesAndArchives() throws Exception {
    File dir = tmp.newFolder("my dir");
    File file = new File(dir, "a.xml");
    Files.write(file.toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));
    URL url = URLUtil.correct(file);
    File canonical = file.getCanonicalFile();
    assertEquals(canonical, URLUtil.getCanonicalFileFromFileUrl(url));
    assertNull(URLUtil.getCanonicalFileFromFileUrl(new URL("http://h/a.xml")));
    assertEquals(URLUtil.correct(canonical), URLUtil.getCanonicalURL(new URL(URLUtil.correct(dir) + "/./a.xml")));
    assertEquals(canonical, URLUtil.computeCanonicalFile(url, "./a.xml"));
    assertEquals(canonical, URLUtil.computeCanonicalFile(new URL("http://h/"), file.getPath()));
    assertEquals(new File(canonical.getParentFile(), "b.xml"), URLUtil.resolveRelativeSystemID(url.toString(), "b.xml"));
    assertEquals(canonical, URLUtil.resolveRelativeSystemID("no base", url.toString()));
    assertTrue(URLUtil.existsLocalFile(url.toString()));
    assertFalse(URLUtil.existsLocalFile(URLUtil.correct(new File(dir, "none.xml")).toString()));
    assertFalse(URLUtil.existsLocalFile("http://h/a.xml"));
    assertTrue(URLUtil.isLocalFolder(URLUtil.correct(dir)));
    assertFalse(URLUtil.isLocalFolder(url));
    assertFalse(URLUtil.isReadOnly(url));

    File jar = new File(dir, "lib.jar");
    try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar))) {
      jos.putNextEntry(new ZipEntry("e.xml"));
      jos.write('e');
    }
    assertTrue(URLUtil.existsLocalFile("jar:" + URLUtil.correct(jar) + "!/e.xml"));
    assertFalse(URLUtil.existsLocalFile("jar:" + URLUtil.correct(jar) + "!/missing.xml"));

    // The caller registers the handler of the "zip" protocol.
    URLStreamHandler zipHandler = new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL u) throws IOException {
        throw new IOException("not read here");
      }
    };
    URL zip = new URL(null, "zip:" + URLUtil.correct(new File(dir, "arch.zip")) + "!/in/e.xml", zipHandler);
    assertEquals(new File(dir, "arch.zip"), URLUtil.getTopArchive(zip));
    assertNull(URLUtil.getTopArchive(new URL("http://h/arch.zip!/e.xml")));
    assertEquals(dir, URLUtil.getTopArchive(new File(dir, "x/y.xml").getPath()));
  }

  /**
   * Relativizing, across hosts, ports and protocols.
   */
  @Test
  public void relativizing() throws Exception {
    URL base = new URL("http://h/a/b/c.xml");
    assertEquals("../d/e.xml?q#r", URLUtil.makeRelative(base, new URL("http://h/a/d/e.xml?q#r")));
    assertEquals("../d/e.xml", URLUtil.makeRelative(base, new URL("http://h/a/d/e.xml?q#r"), false, false));
    assertEquals("f.xml", URLUtil.makeRelative(base, new URL("http://h/a/b/f.xml")));
    assertEquals(".", URLUtil.makeRelative(new URL("http://h/a/"), new URL("http://h/a/")));
    assertEquals("http://other/a/d.xml", URLUtil.makeRelative(base, new URL("http://other/a/d.xml")));
    assertEquals("http://h:8080/a/d.xml", URLUtil.makeRelative(base, new URL("http://h:8080/a/d.xml")));
    assertEquals("https://h/a/d.xml", URLUtil.makeRelative(base, new URL("https://h/a/d.xml")));
    assertEquals("d%20e.xml",
        URLUtil.correctAndMakeRelative(new URL("http://h/a b/c.xml"), new URL("http://h/a b/d e.xml"), true, true));
    assertEquals("../d/e.xml", URLUtil.getRelativeLocation("file:/a/b/c.xml", "file:/a/d/e.xml"));
    assertEquals("not a url", URLUtil.getRelativeLocation("file:/a/b/c.xml", "not a url"));
    assertEquals("ftp://h/d.xml", URLUtil.getRelativeLocation(base, new URL("ftp://h/d.xml")));
    assertEquals("../d/e.xml", URLUtil.getRelativePath("/a/b/c.xml", "/a/d/e.xml"));
    // No common root.
    assertEquals("d:/b.xml", URLUtil.getRelativePath("c:/a.xml", "d:/b.xml"));
    assertEquals("x.xml b/y.xml", URLUtil.getInsertStringRepresentation(
        Arrays.asList(new URL("http://u:p@h/a/x.xml"), new URL("http://h/a/b/y.xml")), new URL("http://h/a/c.xml")));
  }

  /**
   * The caller's relative reference resolvers answer first; the first answer wins.
   */
  @Test
  public void relativizingThroughResolvers() throws Exception {
    RelativeReferenceResolver none = (baseURL, childURL) -> null;
    RelativeReferenceResolver custom = (baseURL, childURL) -> "custom:" + childURL.getPath();
    URLUtil.setRelativeReferencesCustomizersProvider(
        protocol -> "http".equals(protocol) ? Arrays.asList(none, custom) : null);
    assertEquals("custom:/a/d.xml", URLUtil.makeRelative(new URL("http://h/a/c.xml"), new URL("http://h/a/d.xml")));
    assertEquals("d.xml", URLUtil.makeRelative(new URL("ftp://h/a/c.xml"), new URL("ftp://h/a/d.xml")));
  }

  /**
   * The caller's NXD util: database paths, resolving and read-only resources.
   */
  @Test
  public void nxdUtil() throws Exception {
    URLUtil.setNXDUtil(new ro.dalvetec.d.b.b() {
      @Override
      public boolean e(URL url) {
        return "db".equals(url.getHost());
      }

      @Override
      public String b(URL url) {
        return URLUtil.getURLParameterValue(url, "path");
      }

      @Override
      public URL d(URL base, String systemID) throws MalformedURLException {
        return systemID.startsWith("db:") ? new URL(base, "q?path=" + systemID.substring(3)) : null;
      }

      @Override
      public boolean c(URL url) {
        return true;
      }
    });
    URL base = new URL("http://db/q?path=/col/a/x.xml");
    assertEquals("../b/y.xml", URLUtil.makeRelative(base, new URL("http://db/q?path=/col/b/y.xml"), false, false));
    assertEquals("q", URLUtil.makeRelative(new URL("http://h/q?path=/a/x.xml"), new URL("http://h/q?path=/b/y.xml"), false, false));
    assertEquals(new URL("http://db/q?path=/col/z.xml"), URLUtil.resolveRelativeSystemIDs(base, "db:/col/z.xml"));
    assertEquals(new URL("http://db/z.xml"), URLUtil.resolveRelativeSystemIDs(base, "z.xml"));
    assertTrue(URLUtil.isReadOnly(base));
    assertFalse(URLUtil.isReadOnly(new URL("http://h/a.xml")));
  }

  /**
   * Resolving and ancestry.
   */
  @Test
  public void resolvingAndAncestry() throws Exception {
    assertEquals("http://h/c.xml", URLUtil.makeAbsolute("http://h/a/b.xml", "../c.xml"));
    assertEquals("http://x/y.xml", URLUtil.makeAbsolute(null, "http://x/y.xml"));
    // A relative path with no base.
    assertNull(URLUtil.makeAbsolute(null, "c.xml"));
    assertEquals(new URL("http://h/a/c.xml"), URLUtil.resolveRelativeSystemIDs(new URL("http://h/a/b.xml"), "c.xml"));
    assertEquals(new URL("http://h/x"), URLUtil.resolveRelativeSystemIDs(null, "http://h/x"));
    assertNull(URLUtil.resolveRelativeSystemIDs(null, "c.xml"));
    assertEquals(new URL("http://h/a"), URLUtil.getParentURL(new URL("http://h/a/b.xml")));
    assertEquals(new URL("file:/tmp/a%20b"), URLUtil.getParentURL(new URL("file:/tmp/a%20b/c.xml")));
    assertEquals(new URL("http://h/a"),
        URLUtil.getCommonAncestorURL(new URL("http://h/a/b/c.xml"), new URL("http://h/a/d/e.xml")));
    assertNull(URLUtil.getCommonAncestorURL(new URL("http://h/a/c.xml"), new URL("http://g/a/c.xml")));
    // Sibling folders where one name is a prefix of the other.
    assertEquals(new URL("http://h/"),
        URLUtil.getCommonAncestorURL(new URL("http://h/ab/x.xml"), new URL("http://h/abc/y.xml")));
    assertEquals("b/c.xml", URLUtil.getCommonRelativePath(new URL("http://h/a/b/c.xml"), new URL("file:/x/b/c.xml")));
    assertEquals("c.xml", URLUtil.getCommonRelativePath(new URL("http://h/b/c.xml"), new URL("file:/xb/c.xml")));
    assertNull(URLUtil.getCommonRelativePath(new URL("http://h/a.xml"), new URL("http://g/b.xml")));
  }

  /**
   * Reading and writing local files and HTTP resources through URL connections.
   */
  @Test
  public void readingAndWriting() throws Exception {
    File created = new File(tmp.getRoot(), "new file.xml");
    try (OutputStream os = URLUtil.openOutputStream(URLUtil.correct(created))) {
      os.write("<old/>".getBytes(StandardCharsets.UTF_8));
    }
    try (OutputStream os = URLUtil.openOutputStream(URLUtil.correct(created))) {
      os.write("<new/>".getBytes(StandardCharsets.UTF_8));
    }
    File copy = new File(tmp.getRoot(), "sub/copy.xml");
    URLUtil.copyURLToFile(URLUtil.correct(created), copy);
    URLConnection con = URLUtil.openConnection(URLUtil.correct(copy));
    assertEquals("<new/>", read(con.getInputStream()));
    URLUtil.disconnect(con);

    ByteArrayOutputStream received = new ByteArrayOutputStream();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String body = read(exchange.getRequestBody());
      boolean forbidden = exchange.getRequestURI().getPath().contains("forbidden");
      if (!forbidden && "PUT".equals(exchange.getRequestMethod())) {
        received.write(body.getBytes(StandardCharsets.UTF_8));
      }
      exchange.sendResponseHeaders(forbidden ? 403 : 201, -1);
      exchange.close();
    });
    server.start();
    try {
      String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
      assertEquals(new URL(root + "put%20here.xml"), URLUtil.copyURL(URLUtil.correct(created), new URL(root + "put here.xml")));
      assertEquals("<new/>", received.toString("UTF-8"));
      OutputStream os = URLUtil.openOutputStream(new URL(root + "forbidden.xml"));
      os.write('x');
      try {
        os.close();
        fail("403 must fail the write");
      } catch (IOException e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith("403"));
      }
    } finally {
      server.stop(0);
    }
  }

  /**
   * Reads a stream as UTF-8.
   */
  private static String read(InputStream is) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    FileSystemUtil.copyInputStreamToOutputStream(is, bytes, true);
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }
}
