/*
 * Builds a disposable web root under target/webroot by copying src/main/webapp and adding sample
 * documents and config files, then serves it from an embedded Jetty on a free loopback port. The
 * tests drive the search servlet and its JSP tags over HTTP. start sets the static server and base
 * URL once, and every test shares them. Files that a test writes stay in the same web root for the
 * rest of the run. Requests go through open, which can send a WML Accept header, and read, which
 * picks the decoding from the response charset.
 */
package com.cj.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the web app from its own web.xml in an embedded Jetty, on a copy of src/main/webapp with
 * the test's documents and configs, and uses it over HTTP.
 */
public class SearchServletTest {

  /**
   * Relative to the working directory; start deletes and rebuilds it on each run.
   */
  private static final Path WEBROOT = new File("target/webroot").toPath();
  /**
   * Every written file gets this modification time, so dates in the output are predictable;
   * Date.toString uses the same default time zone as the server in this JVM.
   */
  private static final long TIME = 1500000000000L;
  /**
   * Given to docs.conf as web=, so result URLs are this prefix plus the path below root.
   */
  private static final String WEB = "http://example.test/";
  /**
   * Sent as the Accept header to get WML decks instead of HTML.
   */
  private static final String WML = "text/vnd.wap.wml";
  /**
   * Expected start of each result's info line, followed by the size in K; the ~94-byte apple page
   * shows as 1K and the ~1173-byte plum pages as 2K, so sizes are expected to round up.
   */
  private static final String INFO = "Last modified on: <i>" + new Date(TIME) + "</i> Size: <i>";
  private static Server server;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    if (Files.exists(WEBROOT)) {
      // Reverse order visits children before their parent directory, so each directory is empty
      // when it is deleted.
      Files.walk(WEBROOT).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
    Path src = new File("src/main/webapp").toPath();
    // A for loop over the stream's iterator lets write throw its checked exception, which a
    // forEach lambda could not.
    for (Path p : (Iterable<Path>)Files.walk(src)::iterator) {
      if (!Files.isDirectory(p)) {
        write(src.relativize(p).toString(), new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
      }
    }
    write("docs/apple.html", page("Apple pie", "Apple pie with cinnamon"));
    write("docs/banana.html", page("Banana bread", "banana bread with walnuts and apple"));
    // The word is split by a tag, so "hazelnuts" only matches when tags are skipped.
    write("docs/cherry.htm", page("Cherry tart", "cherry tart with hazel<i>nuts</i>"));
    write("docs/notes.txt", "cinnamon and walnuts");
    // Also matches apple and cinnamon, for testing directory exclusion.
    write("docs/private/secret.html", page("Secret", "secret apple cinnamon"));
    write("docs/cafe.html", page("Caf\u00e9 au lait", "caf\u00e9"));
    // Six results, enough to need a second WML card and page links.
    for (int i = 1; i <= 6; i++) {
      write("docs/more/p" + i + ".html", page("Plum " + i, "plum " + "x".repeat(1100)));
    }
    write("WEB-INF/docs.conf", "root=docs\nweb=" + WEB);
    server = new Server(new InetSocketAddress("127.0.0.1", 0));
    // WebAppContext reads WEB-INF/web.xml from the copied root, mounted at context path "/".
    server.setHandler(new WebAppContext(WEBROOT.toString(), "/"));
    server.start();
    // Port 0 let the OS choose a port, so the real one is read back from the connector.
    base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void searchAnswersWithHtmlPage() throws Exception {
    String page = get("/search?conf=WEB-INF/docs.conf&search=walnuts", null);
    assertTrue(page.contains("<br>1 documents found<br>"));
    assertTrue(page.contains("<a href=\"" + WEB + "banana.html\">1.Banana bread</a>"));
    assertTrue(page.contains("URL: " + WEB + "banana.html<br>"));
    assertTrue(page.contains(INFO + "1K</i>"));
    assertTrue(page.contains("Examplesoft</a> 2000-2002 ver. 2.4"));
  }

  @Test
  public void queryRules() throws Exception {
    // Underscore-joined words match either word: apple and secret have cinnamon and banana has
    // walnuts; notes.txt has both but is not found, and the other tests find it only when ext
    // lists txt.
    assertEquals(List.of("Apple pie", "Banana bread", "Secret"), search("docs.conf", "walnuts_cinnamon"));
    // "+" requires apple and "-" drops banana for containing walnuts.
    assertEquals(List.of("Apple pie", "Secret"), search("docs.conf", "+apple -walnuts"));
    // Banana and secret contain only lowercase "apple", so the expected result shows matching is
    // case-sensitive.
    assertEquals(List.of("Apple pie"), search("docs.conf", "Apple"));
  }

  @Test
  public void formPostsTheField() throws Exception {
    // FIELD renames the search parameter; encoding=UTF-8 turns the bytes C3 A9 into é, although
    // post declares ISO-8859-1.
    write("WEB-INF/form.conf", "root=docs\nFIELD=q\nencoding=UTF-8");
    String page = post("/search?conf=WEB-INF/form.conf", "q=caf%C3%A9");
    assertEquals(List.of("Caf\u00e9 au lait"), titles(page));
    // The bare query string, with no conf=, is expected to name the config file.
    assertEquals(List.of("Banana bread"), titles(post("/search?WEB-INF/docs.conf", "search=walnuts")));
  }

  @Test
  public void configFixedByContainerLeavesConfOutOfLinks() throws Exception {
    // The container fixes the config for /sitesearch, so the expected next link carries only id
    // and no conf.
    String deck = get("/sitesearch?search=html", WML);
    assertTrue(deck.contains("11 documents found"));
    assertTrue(deck.contains("<br/>\nURL: /"));
    assertTrue(deck.contains("<go href=\"" + base + "/sitesearch?id="));
  }

  @Test
  public void furtherPagesAreStoredAndLinked() throws Exception {
    // page=1 shows one result per page, so three results give page links 1, 2 and 3.
    write("WEB-INF/pages.conf", "root=docs\npage=1");
    String first = get("/search?conf=WEB-INF/pages.conf&search=walnuts+cinnamon", null);
    assertTrue(first.contains("<br>3 documents found<br>"));
    Matcher m = Pattern.compile("Pages:&nbsp;1&nbsp;<a href=\"([^\"]*)2\">2</a>&nbsp;3").matcher(first);
    assertTrue(m.find());
    assertTrue(m.group(1).startsWith(base + "/search?conf=WEB-INF/pages.conf&id="));
    // The captured link ends just before the page number, so appending 2, 3 or 9 chooses the page.
    String link = m.group(1).substring(base.length());
    List<String> all = new ArrayList<String>(titles(first));
    all.addAll(titles(get(link + "2", null)));
    all.addAll(titles(get(link + "3", null)));
    Collections.sort(all);
    assertEquals(List.of("Apple pie", "Banana bread", "Secret"), all);
    // Page 9 does not exist among the three stored pages.
    assertTrue(get(link + "9", null).contains("Could not open this page"));
  }

  @Test
  public void configOptionsChangeTheAnswer() throws Exception {
    // ext drops the .html files, exclude drops private, skiptags lets cherry match hazelnuts, and
    // open with window makes JavaScript links that pass the window options.
    write("WEB-INF/filter.conf", "root=docs\nweb=" + WEB + "\next=htm,txt\nexclude=private\nskiptags=1\nopen=1\nwindow=width=300");
    String page = get("/search?conf=WEB-INF/filter.conf&search=hazelnuts+cinnamon", null);
    // A text file has no title, so its URL stands as the link text.
    assertEquals(List.of("Cherry tart", WEB + "notes.txt"), titles(page));
    assertTrue(page.contains("<a href=\"javascript:f('" + WEB + "cherry.htm','search"));
    assertTrue(page.contains("'width=300');\">"));

    write("WEB-INF/t1.txt", "Found $N pages");
    write("WEB-INF/t2.txt", "[$N|$U|$T|$D|$S]");
    write("WEB-INF/t3.txt", "Go to:");
    write("WEB-INF/header.txt", "HEADER");
    write("WEB-INF/footer.txt", "FOOTER");
    // Stale file placed in the tmp directory before the searches that store pages.
    write("WEB-INF/stored/old", "old");
    write("WEB-INF/look.conf", "root=docs\nweb=" + WEB + "\ntitle=Cake finder\nbgcolor=#EEEEEE\nforecolor=#111111\n"
            + "face=Arial\nsize=2\ncharset=UTF-8\nheader=WEB-INF/header.txt\nfooter=WEB-INF/footer.txt\n"
            + "template1=WEB-INF/t1.txt\ntemplate2=WEB-INF/t2.txt\ntemplate3=WEB-INF/t3.txt\n"
            + "page=1\npages=2\ntmp=WEB-INF/stored");
    HttpURLConnection c = open("/search?conf=WEB-INF/look.conf&search=Apple", null);
    // Spaces are removed and case lowered so header formatting does not matter.
    assertEquals("text/html;charset=utf-8", c.getContentType().replace(" ", "").toLowerCase());
    page = read(c);
    assertTrue(page.contains("<title>Cake finder</title>"));
    assertTrue(page.contains("<body bgcolor=\"#EEEEEE\">\n<font color=\"#111111\" face=\"Arial\" size=\"2\">"));
    assertTrue(page.contains("HEADER\n"));
    assertTrue(page.contains("Found 1 pages"));
    assertTrue(page.contains("[1|" + WEB + "apple.html|Apple pie|" + new Date(TIME) + "|1K]"));
    assertTrue(page.contains("FOOTER\n"));

    page = get("/search?conf=WEB-INF/look.conf&search=walnuts+cinnamon", null);
    // template3 replaces the "Pages:" heading; pages=2 shows two page links and then a ">>" link.
    assertTrue(page.contains("Go to:\n&nbsp;1&nbsp;<a href="));
    assertTrue(page.contains("\">2</a>&nbsp;<a href=\""));
    assertTrue(page.contains("\" style=\"{text-decoration:none}\">>></a>"));
    String[] stored = WEBROOT.resolve("WEB-INF/stored").toFile().list();
    assertEquals(4, stored.length);
    assertFalse(List.of(stored).contains("old"));
  }

  @Test
  public void wapPhoneGetsCardsWithNextLink() throws Exception {
    HttpURLConnection c = open("/search?conf=WEB-INF/docs.conf&search=plum", WML);
    assertTrue(c.getContentType().startsWith(WML));
    String deck = read(c);
    assertTrue(deck.contains("<wml>\n<card id=\"sresult\" title=\"Examplesoft search\">\n<p>6 documents found<br/></p>"));
    // In WML the & inside the link is escaped as &amp;.
    Matcher m = Pattern.compile("<go href=\"" + Pattern.quote(base) + "/search\\?conf=WEB-INF/docs.conf&amp;id=(\\d+)\">").matcher(deck);
    assertTrue(m.find());
    String next = get("/search?conf=WEB-INF/docs.conf&id=" + m.group(1), WML);
    assertTrue(next.contains("<card id=\"sresult"));
    // The second deck holds the rest, so it has no Next link.
    assertFalse(next.contains("label=\"Next\""));
    // All six URLs across both decks means none was lost or repeated.
    assertEquals(6, count(deck + next, "URL: " + WEB + "more/p"));
  }

  @Test
  public void jspShowsForwardedResults() throws Exception {
    // search-jsp.conf comes from the copied webapp.
    String page = get("/search?conf=WEB-INF/search-jsp.conf&search=plum", null);
    assertTrue(page.contains("6 documents found"));
    assertEquals(6, count(page, INFO + "2K</i>"));
    List<String> urls = new ArrayList<String>();
    Matcher m = Pattern.compile("<a href=\"(/docs/more/p\\d.html)\">Plum \\d</a>").matcher(page);
    while (m.find()) {
      urls.add(m.group(1));
    }
    assertEquals(6, urls.size());

    // countItems without id sets no attribute, so it prints nothing; from and to are expected as
    // 1-based inclusive bounds, with no to meaning through the last item.
    write("range.jsp", "<%@ taglib uri=\"/WEB-INF/search.tld\" prefix=\"s\" %><s:countItems/>"
            + "<s:forEachItem from=\"2\" to=\"3\">[<%= url %>]</s:forEachItem>|"
            + "<s:forEachItem from=\"5\">[<%= url %>]</s:forEachItem>");
    // root=. searches the whole web root, but ext=html leaves only the plum pages matching "plum".
    write("WEB-INF/range.conf", "root=.\nweb=/\next=html\nforward=/range.jsp");
    String range = get("/search?conf=WEB-INF/range.conf&search=plum", null).trim();
    assertEquals("[" + urls.get(1) + "][" + urls.get(2) + "]|[" + urls.get(4) + "][" + urls.get(5) + "]", range);

    page = get("/search?conf=WEB-INF/search-jsp.conf&search=nomatch", null);
    assertTrue(page.contains("0 documents found"));
    assertFalse(page.contains("<a href"));
  }

  @Test
  public void nothingFound() throws Exception {
    assertTrue(get("/search?conf=WEB-INF/docs.conf&search=nomatch", null).contains("<br><br>found no documents matching your query"));
    assertTrue(get("/search?conf=WEB-INF/docs.conf&search=nomatch", WML).contains("<card id=\"notfound\""));
    write("WEB-INF/notfound.conf", "root=docs\nnotfound=/none.html");
    HttpURLConnection c = open("/search?conf=WEB-INF/notfound.conf&search=nomatch", null);
    // open does not follow redirects, so the 302 and its absolute Location are visible.
    assertEquals(302, c.getResponseCode());
    assertEquals(base + "/none.html", c.getHeaderField("Location"));
  }

  @Test
  public void errorsAnswerWithTheirMessage() throws Exception {
    String noConf = "<br><br>Search: could not read configuration file";
    assertTrue(get("/search", null).contains(noConf));
    // A path leading out of the web root is expected to fail like a missing file.
    assertTrue(get("/search?conf=../docs.conf&search=apple", null).contains(noConf));
    assertTrue(get("/search?conf=WEB-INF/missing.conf&search=apple", null).contains(noConf));
    // search.conf has no search parameter in this request.
    assertTrue(get("/search?conf=WEB-INF/search.conf", null).contains("<br><br>Search: could not find search field in the request"));
    assertTrue(get("/search", WML).contains("<card id=\"secard\" title=\"Examplesoft search\">\n<p>Search: could not read configuration file</p>"));
  }

  @Test
  public void editedConfigIsReadAgain() throws Exception {
    write("WEB-INF/edit.conf", "root=docs\ntitle=First");
    assertTrue(get("/search?conf=WEB-INF/edit.conf&search=walnuts", null).contains("<title>First</title>"));
    write("WEB-INF/edit.conf", "root=docs\ntitle=Second");
    // write always stamps TIME, so without this both versions would carry the same modification
    // time.
    WEBROOT.resolve("WEB-INF/edit.conf").toFile().setLastModified(TIME + 1000);
    assertTrue(get("/search?conf=WEB-INF/edit.conf&search=walnuts", null).contains("<title>Second</title>"));
  }

  private static String page(String title, String text) {
    return "<html>\n<head>\n<title>" + title + "</title>\n</head>\n<body>\n" + text + "\n</body>\n</html>\n";
  }

  /**
   * Creates missing parent directories and fixes the modification time.
   */
  private static void write(String name, String text) throws Exception {
    Path p = WEBROOT.resolve(name);
    Files.createDirectories(p.getParent());
    Files.write(p, text.getBytes(StandardCharsets.UTF_8));
    p.toFile().setLastModified(TIME);
  }

  private static List<String> search(String conf, String words) throws Exception {
    // URLEncoder turns "+apple -walnuts" into "%2Bapple+-walnuts", so the server gets the plus
    // sign as text.
    return titles(get("/search?conf=WEB-INF/" + conf + "&search=" + URLEncoder.encode(words, "UTF-8"), null));
  }

  /** The result titles of an HTML page, sorted, as the directory order is the file system's. */
  private static List<String> titles(String page) {
    List<String> titles = new ArrayList<String>();
    // Captures link text after "N." from result links.
    Matcher m = Pattern.compile(">\\d+\\.([^<]*)</a>").matcher(page);
    while (m.find()) {
      titles.add(m.group(1));
    }
    Collections.sort(titles);
    return titles;
  }

  private static int count(String text, String part) {
    // Limit -1 keeps trailing empty pieces, so "aXbX" split on "X" gives three pieces and a count
    // of 2.
    return text.split(Pattern.quote(part), -1).length - 1;
  }

  private static HttpURLConnection open(String path, String accept) throws Exception {
    HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
    c.setInstanceFollowRedirects(false);
    if (accept != null) {
      c.setRequestProperty("Accept", accept);
    }
    return c;
  }

  private static String read(HttpURLConnection c) throws Exception {
    String type = c.getContentType();
    // ISO-8859-1 maps each byte to one character, so no byte is lost when the charset is not
    // UTF-8.
    return new String(c.getInputStream().readAllBytes(), type != null && type.toLowerCase().contains("utf-8")
            ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
  }

  private static String get(String path, String accept) throws Exception {
    return read(open(path, accept));
  }

  private static String post(String path, String form) throws Exception {
    HttpURLConnection c = open(path, null);
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
    try (OutputStream out = c.getOutputStream()) {
      // The form is already percent-encoded ASCII, so the charset only needs to match the header.
      out.write(form.getBytes(StandardCharsets.ISO_8859_1));
    }
    return read(c);
  }
}
