/*
 * Answers search requests by scanning files under a configured root directory for query words and
 * rendering the matches as HTML or WML pages. Each request resolves a configuration file name,
 * from an init parameter or the query string, and loads it through registerConfig into a cache
 * held in the servlet context. With an id the request gets a stored result page through showFile.
 * Otherwise prepareRequest splits the text into mandatory, excluded and optional words,
 * scanDirectory walks the tree calling checkFile, and JSPResults, wapResults or htmlResults
 * formats the result. Result pages beyond the first are written into the tmp directory under
 * generated ids for later id requests.
 */
package com.cj.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class SearchServlet extends HttpServlet implements SearchConst {
  
  /**
   * Non-null marker put into the NEED_UPPER slot by prepareRequest; checkFile only tests that slot
   * against null.
   */
  private static Object fict = new Object();
  /**
   * Serializes getId so concurrent requests each read the clock and draw their random digits as
   * one unit.
   */
  private static Object SessionIdLock = new Object();
  /**
   * Maps a configuration file name to its parsed settings; the same table is stored in the servlet
   * context under SEARCHCONFIGS, so servlets sharing that context share the cache.
   */
  private Hashtable cfgs = null;
  private static String NEWLINE = "\n";
  /**
   * Used for every path join and trailing-separator check in this class.
   */
  private static String separator = "\\";  //actual value is assigned in init
  private ServletContext context;
  /**
   * Created in init; only getId draws from it.
   */
  private static Random rand;
  
  /**
   * Must run before any request, since the separators, the context reference, the config cache and
   * the random source used by doPost are all set here.
   */
  public void init(ServletConfig cfg) throws ServletException {
    super.init(cfg);
    NEWLINE = System.getProperty("line.separator");
    separator = System.getProperty("file.separator");
    context = cfg.getServletContext();
    // A cache already published in the context by another instance is reused rather than replaced.
    if ((cfgs = (Hashtable)context.getAttribute(SEARCHCONFIGS)) == null) {
      cfgs = new Hashtable();
      context.setAttribute(SEARCHCONFIGS, cfgs);
    }
    rand = new Random();
    System.out.println("SearchServlet " + CPR + VERSION);
  }

  /**
   * GET and POST share one path; doPost reads both the query string and request parameters.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }

  /**
   * Picks the configuration, decides between showing a stored page (id present) and running a new
   * search, then forwards, redirects, writes a not-found page or writes the result text.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String conf = null, txt = null, result = null;
    int ptr;
    boolean wml = false;
    // The request URL without its query part becomes the base for the page links that htmlResults
    // and wapResults build.
    String url = HttpUtils.getRequestURL(request).toString();
    if ((ptr = url.indexOf("?")) > 0) {
      url = url.substring(0, ptr);
    }
    String queryString = request.getQueryString();
    // With neither a query string nor a conf init parameter there is no way to name a
    // configuration file.
    if (queryString == null && getInitParameter("conf") == null) {
      errorMessage("Search: could not read configuration file", null, request, response);
      return;
    }
    if ((conf = getInitParameter("conf")) == null) { //config file as a parameter is not defined
      // For "conf=site.cfg&id=5" this yields "site.cfg"; for a query of just "site.cfg" it yields
      // "" and the next step takes the whole query string as the name.
      conf = getFromQuery(queryString, "conf=");
      if (conf.length() == 0) {//the whole query string is the config file name
        conf = queryString;
      }
      // A name taken from the request must resolve, after canonicalization, to a path under the
      // web application root.
      if (!insideWebRoot(conf)) {
        errorMessage("Search: could not read configuration file", null, request, response);
        return;
      }
    }
    // A non-empty id means the request follows a page link, so no search text is read below.
    String id = getFromQuery(queryString, "id=");
    Hashtable config = registerConfig(conf);
    if (config == null) {
      errorMessage("Search: could not read configuration file", null, request, response);
      return;
    }
    if (id.length() == 0) {
      //further decode (e.g. UTF to 8859-1): 
      String targetCharacterEncoding = (String)config.get("encoding");
      // The field name comes from the FIELD setting; the value is then re-decoded to the
      // configured target encoding by getFromRequest.
      if ((txt = request.getParameter((String)config.get("FIELD"))) != null) { //take from POST
        txt = getFromRequest(request, txt, targetCharacterEncoding);
      }
      if (txt == null && id.length() == 0) { //neither GET then
        // Fallback when the parameter is absent: the raw query string value is percent-decoded by
        // urldec, and an empty result ends the request with an error page.
        txt = getFromQuery(queryString, config.get("FIELD") + "=");//take from GET
        txt = urldec(txt);
        if (txt.length() == 0) {
          errorMessage("Search: could not find " + config.get("FIELD") + " field in the request", config, request, response);
          return;
        }
      }
    }
    String accept = request.getHeader("Accept");
    // A "wap.wml" Accept header selects WML output; notFound and errorMessage repeat the same
    // test.
    if (accept != null && accept.indexOf("wap.wml") >= 0) {
      wml = true;
    }
    
    //handle click on Next link 
    if (id.length() > 0) {
      result = showFile(config, id, wml);
    } else {
      result = proceedData(txt, config, url, conf, wml, request);
    }
    //send results
    String ft = (String)config.get("forward");
    // With a forward target set, the result string is never written and the request is forwarded
    // whether or not anything matched; on a match JSPResults has already attached the items as a
    // request attribute.
    if (ft != null) {//forward to another servlet
      try {
        context.getRequestDispatcher(ft).forward(request, response);
      } catch (Exception e) {
        errorMessage("Search: could not forward request to " + ft, config, request, response);
      }
    } else if (result.length() == 0) {//no results
      String nft = (String)config.get("notfound");//URL of the "not found" page
      // The redirect to a configured not-found page is used only for HTML clients; WML clients
      // always get the inline page from notFound.
      if (nft != null && !wml) {
        response.sendRedirect(response.encodeRedirectURL(nft));
      } else {
        notFound(config, request, response);
      }
    } else {
      if (wml) {
        response.setContentType("text/vnd.wap.wml");
      } else {
        // The optional charset setting only affects the HTML content type.
        String cs = (String)config.get("charset");
        if (cs == null) {
          response.setContentType("text/html");
        } else {
          response.setContentType("text/html; charset=" + cs);
        }
      }
      PrintWriter pw = response.getWriter();
      pw.println(result);
      pw.flush();
      pw.close();
    }
  }
  
  /**
   * Writes the "no documents" page; for HTML the configured header and footer files are read by
   * getFile and placed around the message.
   */
  private void notFound(Hashtable config, HttpServletRequest request, HttpServletResponse response) throws IOException {
    String hdr = null, ft = null;
    PrintWriter pw = null;
    String accept = request.getHeader("Accept");
    if (accept != null && accept.indexOf("wap.wml") >= 0) {
      response.setContentType("text/vnd.wap.wml");
      pw = response.getWriter();
      pw.println("<?xml version=\"1.0\"?>");
      pw.println("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" " +
              "\"http://www.wapforum.org/DTD/wml_1.1.xml\">");
      pw.println("<wml>");
      pw.println("<card id=\"notfound\" title=\"" + config.get("title") + "\">");
      pw.println("<p>found no documents matching your query<br/>(c) Examplesoft " + VERSION + "</p>");
      pw.println("</card>");
      pw.println("</wml>");
    } else {
      response.setContentType("text/html");
      pw = response.getWriter();
      pw.println("<html>");
      pw.println("<head>");
      pw.println("<title>" + config.get("title") + "</title>");
      pw.println("</head>");
      pw.println("<body>");
      if ((hdr = (String)config.get("header")) != null) {
        pw.println(getFile(hdr));
      }
      pw.println("<br><br>found no documents matching your query");
      if ((ft = (String)config.get("footer")) != null) {
        pw.println(getFile(ft));
      }
      pw.println("<br><br>" + CPR + VERSION);
      pw.println("</body>");
      pw.println("</html>");
    }
    if (pw != null) {
      pw.flush();
      pw.close();
    }
  }
  
  /**
   * The config argument is null when no configuration could be loaded, in which case DEFTITLE
   * supplies the page title.
   */
  private void errorMessage(String msg, Hashtable config, HttpServletRequest request, HttpServletResponse response) throws IOException {
    PrintWriter pw = null;
    String accept = request.getHeader("Accept");
    if (accept != null && accept.indexOf("wap.wml") >= 0) {
      response.setContentType("text/vnd.wap.wml");
      pw = response.getWriter();
      pw.println("<?xml version=\"1.0\"?>");
      pw.println("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" " +
              "\"http://www.wapforum.org/DTD/wml_1.1.xml\">");
      pw.println("<wml>");
      pw.println("<card id=\"secard\" title=\"" + (config == null
      ? DEFTITLE
      : config.get("title")
      ) + "\">");
      pw.println("<p>" + msg + "</p>");
      pw.println("</card>");
      pw.println("</wml>");
    } else {
      response.setContentType("text/html");
      pw = response.getWriter();
      pw.println("<html>");
      pw.println("<head>");
      pw.println("<title>" + (config == null
      ? DEFTITLE
      : config.get("title")
      ) + "</title>");
      pw.println("</head>");
      pw.println("<body>");
      pw.println("<br><br>" + msg);
      pw.println("</body></html>");
    }
    if (pw != null) {
      pw.flush();
      pw.close();
    }
  }
  
  
  /**
   * Returns a four-slot array indexed by NEED_UPPER, NEED, NONEED and CANBE; each word slot is
   * null or a String array of pairs (flag, word). A "" flag means a case-sensitive match; "1"
   * means the word was upper-cased and is matched against the upper-cased line. Example: "+Java
   * -applet swing" gives NEED {"", "Java"}, NONEED {"1", "APPLET"}, CANBE {"1", "SWING"} and sets
   * NEED_UPPER.
   */
  private Object[] prepareRequest(String query) {
    Object[] objs = new Object[]{null, null, null, null};
    query = query.trim();
    // A blank query leaves every slot null, which makes proceedData skip the search.
    if (query.length() == 0) {
      return objs;
    }
    // Space, tab, %, $, /, # and _ all split words; + and - are not delimiters, so the prefixes
    // stay attached to their words.
    StringTokenizer tokens = new StringTokenizer(query, " %$/#_\t");
    Vector mandatoryUC = new Vector(), excludeUC = new Vector(),
    optionalUC = new Vector();
    boolean ignoreCase = false;
    while (tokens.hasMoreTokens()) {
      String current = tokens.nextToken();
      if (current.charAt(0) == '-') {
        String word = current.substring(1);
        // A bare "-" or "+" leaves an empty word, which is dropped.
        if (word.length() > 0) {
          // A word whose first letter is A-Z keeps its case and must match exactly; any other word
          // is matched without regard to case.
          if (isCapital(word.charAt(0))) {
            excludeUC.addElement("");
            excludeUC.addElement(word);
          } else {
            ignoreCase = true;
            excludeUC.addElement("1");
            excludeUC.addElement(word.toUpperCase());
          }
        }
      } else if (current.charAt(0) == '+') {
        String word = current.substring(1);
        if (word.length() > 0) {
          if (isCapital(word.charAt(0))) {
            mandatoryUC.addElement("");
            mandatoryUC.addElement(word);
          } else {
            ignoreCase = true;
            mandatoryUC.addElement("1");
            mandatoryUC.addElement(word.toUpperCase());
          }
        }
      } else {
        if (isCapital(current.charAt(0))) {
          optionalUC.addElement("");
          optionalUC.addElement(current);
        } else {
          ignoreCase = true;
          optionalUC.addElement("1");
          optionalUC.addElement(current.toUpperCase());
        }
      }
    }
    // NEED_UPPER is set only when at least one word is case-insensitive, so checkFile upper-cases
    // lines only when some pair needs it.
    if (ignoreCase) {
      objs[NEED_UPPER] = fict;
    }
    if (mandatoryUC.size() > 0) {
      objs[NEED] = new String[mandatoryUC.size()];
      for (int i = 0; i < mandatoryUC.size(); i++) {
        ((String[])objs[NEED])[i] = (String)mandatoryUC.elementAt(i);
      }
    }
    if (excludeUC.size() > 0) {
      objs[NONEED] = new String[excludeUC.size()];
      for (int i = 0; i < excludeUC.size(); i++) {
        ((String[])objs[NONEED])[i] = (String)excludeUC.elementAt(i);
      }
    }
    if (optionalUC.size() > 0) {
      objs[CANBE] = new String[optionalUC.size()];
      for (int i = 0; i < optionalUC.size(); i++) {
        ((String[])objs[CANBE])[i] = (String)optionalUC.elementAt(i);
      }
    }
    return objs;
  }
  
  /**
   * Only ASCII A-Z count as capitals; any other first character sends the word down the
   * case-insensitive path.
   */
  private boolean isCapital(char c) {
    if (c >= 'A' && c <= 'Z') {
      return true;
    }
    return false;
  }
  
  /**
   * Runs the search and picks the output format: JSPResults when forwarding, wapResults for WML
   * clients, otherwise htmlResults. It returns "" when the query had no words or nothing matched,
   * which doPost treats as not found.
   */
  private String proceedData(String txt, Hashtable config, String url, String conf, boolean wml, HttpServletRequest request) {
    Object[] objs = prepareRequest(txt);
    String root = (String)config.get("root"),
    ext = (String)config.get("ext"),
    web = (String)config.get("web"),
    forward = (String)config.get("forward");
    int page;
    try {
      // The page size is normally already validated by readConfig; 30 applies only if parsing
      // still fails.
      page = Integer.parseInt((String)config.get("page"));
    } catch (Exception ex) {
      page = 30;
    }
    if (objs[CANBE] != null || objs[NEED] != null || objs[NONEED] != null) {
      Vector files = scanDirectory(objs, root, ext, config);
      if (files.size() > 0) {//found something
        if (forward != null) {//deliver results
          return JSPResults(files, root, web, request, wml);
        } else if (wml) {
          return wapResults(config, conf, url, root, web, files);
        }
        return htmlResults(config, conf, url, root, web, page, files);
      }
    }
    return "";
  }
  
  /**
   * Wraps each matching path in an ItemBean and stores the Vector under SEARCHPACKAGE for the
   * forward target; the constant "Ok" return only keeps the result non-empty.
   */
  private String JSPResults(Vector files, String root, String web, HttpServletRequest request, boolean wml) {
    if (files == null) {
      return "Ok";
    }
    if (files.size() == 0) {
      return "Ok";
    }
    Vector results = new Vector();
    for (int i = 0; i < files.size(); i++) {
      results.addElement(new ItemBean((String)files.elementAt(i), root, web, wml));
    }
    request.setAttribute(SEARCHPACKAGE, results);
    return "Ok";
  }
  
  /**
   * Splits the matches into pages of `page` entries and returns only the first page's HTML. Every
   * page, the first included, is also written to tmp under the name id plus its 1-based page
   * number, so pager links with id= can be served later by showFile.
   */
  private String htmlResults(Hashtable config, String conf, String url, String root, String web, int page, Vector files) {
    StringBuffer all = new StringBuffer(""), html = new StringBuffer("");
    //read names of pages
    Vector pgs = new Vector();
    String tmp = (String)config.get("tmp"),
    hdr = null, ft = null, font = getFont(config),
    window = (String)config.get("window"),
    pagenu = (String)config.get("pages"), acnf = "";
    // One fresh id per search; the page files become id+"1", id+"2" and so on.
    String id = getId();
    // pagen, from the "pages" setting, is how many page numbers the pager shows at once; min is
    // the index of the first number shown, and cnt counts the pages finished since min last moved.
    int pos = 0, pagen = Integer.parseInt(pagenu), cnt = 0, cur = 0, min = 0;
    // readConfig always fills "open", so this lookup is not null.
    boolean open = ((String)config.get("open")).equals("1");
    // When the configuration came from the query string, pager links must carry conf= so that the
    // follow-up request loads the same configuration.
    if (getInitParameter("conf") == null) {//config file as a parameter is not defined
      acnf = "conf=" + conf + "&";
    }
    //test if tmp ends with "\"
    if (tmp != null && !tmp.endsWith(separator)) {
      tmp += separator;
    }
    //calculate number of pages
    int pngs;
    // Ceiling division, e.g. 65 files with page 30: 65 % 30 = 5, so 65 / 30 + 1 = 3 pages.
    if (files.size() <= page) {
      pngs = 1;
    } else {
      if ((files.size() % page) == 0) {
        pngs = files.size() / page;
      } else {
        pngs = files.size() / page + 1;
      }
    }
    //create page names for pages with links:
    int i;
    for (i = 0; i < pngs; i++) {
      pgs.addElement(id + (i + 1));
    }
    //print header
    html.append("<html>\n");
    html.append("<head><title>" + config.get("title") + "</title></head>\n");
    html.append("<body bgcolor=\"" + config.get("bgcolor") + "\">\n");
    html.append(font + NEWLINE);
    if ((hdr = (String)config.get("header")) != null) {
      html.append(getFile(hdr));
    }
    //write the script
    if (open && window != null) {
      html.append("<script language=\"JavaScript\">\n");
      html.append("function f(a,b,c) { window.open(a,b,c); }\n");
      html.append("</script>\n");
    }
    //print something like 0 documents found
    String tmplt = (String)config.get("template1"), tmplt2 = null;
    // template1 is file content loaded by readConfig; each $N in it becomes the match count.
    if (tmplt != null) {
      html.append(prepareTemplate1(tmplt, files.size()));
    } else {
      html.append("<br>" + files.size() + " documents found<br>");
    }
    html.append("<br>\n");
    //print links
    tmplt2 = (String)config.get("template2");
    for (i = 0; i < files.size(); i++) {
      if (tmplt2 != null) {
        // template2 substitutes $N (1-based position), $U (URL), $T (title), $D (last-modified
        // date) and $S (size) for each match.
        html.append(prepareTemplate2(tmplt2, i, ItemBean.getURL((String)files.elementAt(i), root, web, false),
                ItemBean.getTitle((String)files.elementAt(i), root, web, false), getLastModified((String)files.elementAt(i)),
                getSize((String)files.elementAt(i))));
      } else {
        html.append("<a href=\"");
        // Three link forms: with open and window, a javascript:f call naming window "search"+i;
        // with open and no window, a plain href with target _blank; otherwise a plain href.
        if (open && window != null) {
          html.append("javascript:f('");
        }
        html.append(ItemBean.getURL((String)files.elementAt(i), root, web, false));
        if (open && window != null) {
          html.append("','search" + i + "'");
          if (window != null) {
            html.append(",'" + window + "'");
          }
          html.append(");");
        }
        if (open && window == null) {
          html.append("\" target=\"_blank\"");
        } else {
          html.append("\"");
        }
        html.append(">" + (i + 1) + ".");
        html.append(ItemBean.getTitle((String)files.elementAt(i), root, web, false));
        html.append("</a>");
        html.append("<br>\n");
        html.append("URL: ");
        html.append(ItemBean.getURL((String)files.elementAt(i), root, web, false));
        html.append("<br>\n");
        html.append(getInfo((String)files.elementAt(i)));
        html.append("<br><br>\n");
      }
      pos++;
      // A page closes when pos reaches a multiple of the page size or the last match; e.g. with
      // page 30 and 65 matches it closes at 30, 60 and 65.
      if (pos % page == 0 || pos == files.size()) {
        cur++;//current page number (starting from 1)
        // The pager appears only when there is more than one page.
        if (pngs > 1) { //print page numbers
          //print links
          String ts = (String)config.get("template3");
          if (ts != null) {
            html.append(ts);
          } else {
            html.append("Pages:");
          }
          // Once the visible range has moved, a << link points to id+min, the page numbered min,
          // which is the last page before the visible range.
          if (min > 0) {
            html.append("&nbsp;<a href=\"" + url + "?" + acnf +
                    "id=" + id + min + "\" style=\"{text-decoration:none}\">&lt;&lt;</a>");
          }
          int nmbr = 0;
          for (int j = min; j < pgs.size(); j++) {
            // At most pagen numbers are listed from min; the next index gets a >> link to that
            // page and ends the list.
            if (++nmbr > pagen) {//no more pages in the visible area - display &gt;&gt;
              html.append("&nbsp;<a href=\"" + url + "?" + acnf +
                      "id=" + pgs.elementAt(j) + "\" style=\"{text-decoration:none}\">>></a>");
              break;
            }
            // Only indexes 0 and 1 are rendered as links; the current page and all later numbers
            // are plain text.
            if (j < 2) { //links only for the first two pages
              if (cur == j + 1) {//do not display link if it is the current page
                html.append("&nbsp;" + (j + 1));
              } else {
                html.append("&nbsp;<a href=\"" + url + "?" + acnf +
                        "id=" + pgs.elementAt(j) + "\">" + (j + 1) + "</a>");
              }
            } else {
              html.append("&nbsp;" + (j + 1));
            }
          }
          // After pagen pages the visible range moves forward by pagen; with pagen 10, pages 1-10
          // show from min 0 and pages 11-20 from min 10.
          if (++cnt >= pagen) {
            min += pagen;
            cnt = 0;
          }
        }
        if ((ft = (String)config.get("footer")) != null) {
          html.append(getFile(ft));
        }
        html.append("<br><br>" + CPR + VERSION);
        html.append("\n</font></body></html>\n");
        //write single page
        if (pos == page) {
          all.append(html.toString());
        } else if (files.size() <= page && pos == files.size()) {//only one page
          all.append(html.toString());
        }
        String html_file_name = null;
        // Example with page 30 and 65 matches: pos 60 picks index 60 / 30 - 1 = 1, the name
        // id+"2"; pos 65 is the last match and takes the last name, id+"3".
        if (pos == files.size()) {
          html_file_name = (String)pgs.elementAt(pgs.size() - 1);
        } else {
          html_file_name = (String)pgs.elementAt((pos / page) - 1);
        }
        if (tmp != null) {
          writeFile(tmp, html_file_name, html.toString());
        }
        //reinitialize StringBuffer
        if (pos != files.size()) {
          html.setLength(0);
          html.append("<html>\n");
          html.append("<head><title>" + config.get("title") + "</title></head>\n");
          html.append("<body bgcolor=\"" + config.get("bgcolor") + "\">\n");
          html.append(font + NEWLINE);
          if ((hdr = (String)config.get("header")) != null) {
            html.append(getFile(hdr));
          }
          //write the script
          if (open && window != null) {
            html.append("<script language=\"JavaScript\">\n");
            html.append("function f(a,b,c) { window.open(a,b,c); }\n");
            html.append("</script>\n");
          }
        }
      }
    }
    return all.toString();
  }
  
  /**
   * Splits the matches into WML cards by text length rather than by count, returning the first
   * card and writing each later card to tmp. A card's file name is created when the card before it
   * closes and is held in pref until this card is written. Example: card 1 closes, next = A, card
   * 1 gets a Next button to A and is returned; card 2 closes, next = B, and card 2 is written to
   * file A.
   */
  private String wapResults(Hashtable config, String conf, String url, String root, String web, Vector files) {
    StringBuffer all = new StringBuffer("");
    StringBuffer body = new StringBuffer(""), card = new StringBuffer("");
    String tmp = (String)config.get("tmp"),
    pref = null, next = null;
    int pos = 0, cur = 0;
    //test if tmp ends with "\"
    if (tmp != null && !tmp.endsWith(separator)) {
      tmp += separator;
    }
    //print header
    body.append("<?xml version=\"1.0\"?>\n");
    body.append("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" " +
            "\"http://www.wapforum.org/DTD/wml_1.1.xml\">\n");
    body.append("<wml>\n");
    body.append("<card id=\"sresult\" title=\"" + config.get("title") + "\">\n");
    body.append("<p>" + files.size() + " documents found<br/></p>\n");
    //print links
    for (int i = 0; i < files.size(); i++) {
      card.append("<p>");
      card.append("<a href=\"");
      card.append(ItemBean.getURL((String)files.elementAt(i), root, web, true));
      card.append("\"");
      card.append(">" + (i + 1) + "." + ItemBean.getTitle((String)files.elementAt(i), root, web, true) + "</a>");
      card.append("<br/>\n");
      card.append("URL: " + ItemBean.getURL((String)files.elementAt(i), root, web, true));
      card.append("<br/>\n");
      card.append(getInfo((String)files.elementAt(i)));
      card.append("<br/>\n");
      card.append("</p>\n");
      pos++;
      // The MAX_WML check runs after a whole entry is appended, so a card can exceed the limit by
      // one entry.
      if ((card.length() >= MAX_WML) || pos == files.size()) {//start a new card after about 800 characters
        cur++;//current page number (starting from 1)
        if (pos != files.size()) {//generate the next link and button
          next = getId();
          // The Next button is added only while cur is 1, i.e. only on the first card.
          if (cur < 2) {
            body.append("<do type=\"accept\" label=\"Next\">\n");
            if (getInitParameter("conf") != null) {//config file as a parameter is defined
              body.append("<go href=\"" + url + "?" +
                      "id=" + next + "\">\n");
            } else {//config file as a parameter is not defined
              // The ampersand is written as &amp; because the link sits inside WML markup.
              body.append("<go href=\"" + url + "?" +
                      "conf=" + conf +
                      "&amp;id=" + next + "\">\n");
            }
            body.append("</go>\n");
            body.append("</do>\n");
          }
        }
        //finish this card
        body.append(card.toString());
        body.append("</card>\n");
        body.append("</wml>\n");
        //write this card
        if (pref == null) {//this is the first card
          all.append(body.toString());
        } else if (tmp != null) {
          writeFile(tmp, pref, body.toString());
        }
        //reinitialize StringBuffers
        if (pos != files.size()) {
          card.setLength(0);
          body.setLength(0);
          pref = next;
          body.append("<?xml version=\"1.0\"?>\n");
          body.append("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" " +
                  "\"http://www.wapforum.org/DTD/wml_1.1.xml\">\n");
          body.append("<wml>\n");
          body.append("<card id=\"sresult" + pos + "\" title=\"" + config.get("title") + "\">\n");
        }
      }
    }
    return all.toString();
  }
  
  /**
   * Appends to the file dir + id and ignores every failure; a page that fails to write just shows
   * showFile's error text when requested later.
   */
  private void writeFile(String dir, String id, String html) {
    FileWriter fw = null;
    PrintWriter pw = null;
    try {
      fw = new FileWriter(lookupFile(dir + id), true);
      pw = new PrintWriter(fw);
      pw.println(html);
      pw.flush();
      pw.close();
      fw.close();
    } catch (Exception ex) {
    }
  }
  
  /**
   * Size is length / 1024 + 1 kilobytes, e.g. 1500 bytes gives 1 + 1 = 2K.
   */
  private String getInfo(String path) {
    File f = lookupFile(path);
    return "Last modified on: <i>" + new Date(f.lastModified()) + "</i> Size: <i>" + (f.length() / 1024 + 1) + "K</i>";
  }
  
  private String getSize(String path) {
    File f = lookupFile(path);
    return "" + (f.length() / 1024 + 1) + "K";
  }
  
  private Date getLastModified(String path) {
    File f = lookupFile(path);
    return new Date(f.lastModified());
  }
  
  private String getText(String file) {
    return "";
  }
  
  /**
   * Builds the opening font tag from forecolor and the optional face and size; htmlResults closes
   * it with </font> at the end of each page.
   */
  private String getFont(Hashtable config) {
    String font = "<font color=\"" + config.get("forecolor") + "\"", face = null, size = null;
    if ((face = (String)config.get("face")) != null) {
      font += " face=\"" + face + "\"";
    }
    if ((size = (String)config.get("size")) != null) {
      font += " size=\"" + size + "\"";
    }
    font += ">";
    return font;
  }
  
  /**
   * Recursively collects the paths, built as dir plus separator plus name, of readable files whose
   * extension is listed and whose content passes checkFile. Subdirectories are entered only when
   * validDirectory allows them.
   */
  private Vector scanDirectory(Object[] args, String dir, String exts, Hashtable cfg) {
    Vector found = new Vector();
    File d = lookupFile(dir), f = null;
    if (d == null) {
      return found;
    }
    if (d.isDirectory() && d.canRead()) {
      String[] list = d.list();
      for (int i = 0; i < list.length; i++) {
        String el = list[i];
        if (el.equals(".") || el.equals("..")) {
          continue;
        }
        String el2 = null;
        if (dir.endsWith(separator)) {
          el2 = dir + el;
        } else {
          el2 = dir + separator + el;
        }
        f = lookupFile(el2);
        if (f == null || !f.canRead()) {
          continue;
        }
        if (f.isDirectory()) {
          // el2 is built the same way as the exclude keys in readConfig, e.g. root "/docs" and
          // entry "old" give "/docs/old", matching an exclude entry "old".
          if (validDirectory(el2, cfg)) {
            Vector v2 = scanDirectory(args, el2, exts, cfg);
            for (int j = 0; j < v2.size(); j++) {
              found.addElement(v2.elementAt(j));
            }
          }
          continue;
        }
        int idx = el.lastIndexOf(".");
        String suf = null;
        // Names without an extension, with a leading dot only, or ending in a dot get the suffix
        // ".", which matches only if "." is listed.
        if (idx <= 0 || idx == el.length() - 1) {
          suf = ".";
        } else {
          suf = el.substring(idx + 1).toUpperCase();
        }
        // exts has the form ",HTML,HTM,", so "index.html" yields ",HTML," and matches, while a
        // suffix that is a substring of a listed one, like "HT", does not.
        if (exts.indexOf("," + suf + ",") >= 0) {
          if (checkFile(f, args, cfg)) {//found, add path to results
            found.addElement(el2);
          }
        }
      }
      return found;
    }
    return found;
  }
  
  /**
   * Reads the file line by line with the platform default charset and decides whether it matches
   * the parsed query in args. Any excluded word on any line rejects the file at once; mandatory
   * words may occur on different lines; an I/O failure rejects the file.
   */
  boolean checkFile(File file, Object[] args, Hashtable cfg) {
    boolean matched = false, removeTags = "1".equals(cfg.get("skiptags"));
    String line = "", lineuc = "";
    Hashtable foundMandatory = new Hashtable();
    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      while ((line = br.readLine()) != null) {
        line = line.trim();
        if (removeTags) {
          line = removeTags(line);
        }
        if (line.length() > 0) {
          //make this line uppercased
          if (args[NEED_UPPER] != null) {
            // lineuc stays "" when no pair has the "1" flag, and then no comparison below uses it.
            lineuc = line.toUpperCase();
          }
          if (args[NONEED] != null) {//search for minus
            String[] m = (String[])args[NONEED];
            int k, ind;
            for (k = 0; k <= m.length - 2; k += 2) {
              if (m[k].length() == 0) {
                ind = line.indexOf(m[k + 1]);
              } else {
                ind = lineuc.indexOf(m[k + 1]);
              }
              if (ind >= 0) {//skip this file
                br.close();
                return false;
              }
            }
          }
          // One optional word on any line is enough; after that the optional loop is skipped for
          // the rest of the file.
          if (args[CANBE] != null && !matched) {//search for optional words
            String[] m = (String[])args[CANBE];
            int k, ind;
            for (k = 0; k <= m.length - 2; k += 2) {
              if (m[k].length() == 0) {
                ind = line.indexOf(m[k + 1]);
              } else {
                ind = lineuc.indexOf(m[k + 1]);
              }
              if (ind >= 0) {//found it
                matched = true;
              }
            }
          }
          if (args[NEED] != null) {//search for mandatory
            String[] m = (String[])args[NEED];
            int k, ind;
            // Stops scanning pairs once every mandatory word has been seen, since foundMandatory
            // then holds one key per pair.
            for (k = 0; k <= m.length - 2 && foundMandatory.size() * 2 < m.length; k += 2) {
              if (m[k].length() == 0) {
                ind = line.indexOf(m[k + 1]);
              } else {
                ind = lineuc.indexOf(m[k + 1]);
              }
              if (ind >= 0) {//found an element
                // Keys are the pair indexes as strings ("0", "2", ...), so a word found on several
                // lines is counted once.
                foundMandatory.remove("" + k);
                foundMandatory.put("" + k, "1");
              }
            }
          }
        }
      }//while
      br.close();
    } catch (Exception ex2) {
      try {
        if (br != null) {
          br.close();
        }
      } catch (Exception ex3) {
      }
      return false;
    }
    //check results
    if (args[NEED] != null) {//if we don't have all mandatory elements, return false
      String[] m = (String[])args[NEED];
      if (foundMandatory.size() * 2 != m.length) {
        return false;
      }
      return true;
    } else if (args[CANBE] == null) {//all OK
      return true;
    }
    return matched;
  }
  
  /**
   * Drops everything between < and > using a depth counter, e.g. "<b>Java</b> tips" becomes "Java
   * tips". If the tags on the line do not balance, as in "<a href=", the line is returned
   * unchanged.
   */
  private String removeTags(String line) {
    StringBuffer sb = new StringBuffer("");
    int tagd = 0;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == '<') {
        tagd++;
      } else if (c == '>') {
        tagd--;
      } else if (tagd == 0) {
        sb.append(c);
      }
    }
    return tagd != 0? line: sb.toString().trim();
  }
  
  /**
   * Returns the cached configuration for conf, re-reading it when the file's modification time
   * differs from the "edited" value stored at load time. If a re-read fails, null is returned and
   * the older entry stays in the cache.
   */
  private Hashtable registerConfig(String conf) {
    Hashtable map = null;
    if ((map = (Hashtable)cfgs.get(conf)) != null) {
      String s = (String)map.get("edited");
      File f = lookupFile(conf);
      if (!s.equals("" + f.lastModified())) {
        map = readConfig(conf);
        if (map == null) {
          return null;
        }
        cfgs.remove(conf);
        cfgs.put(conf, map);
      }
      return map;
    }
    map = readConfig(conf);
    if (map == null) {
      return null;
    }
    cfgs.put(conf, map);
    return map;
  }
  
  /**
   * Parses key=value lines, then fills defaults and turns some values into derived forms. A line
   * is skipped if shorter than 3 characters, starting with # or //, lacking = after its first
   * character, or ending in =; e.g. "root = /docs" stores "root" -> "/docs". A later duplicate key
   * replaces an earlier one. Returns null if the file cannot be read.
   */
  private Hashtable readConfig(String conf) {
    Hashtable map = new Hashtable();
    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(lookupFile(conf))));
      String line = "";
      int ind;
      while ((line = br.readLine()) != null) {
        line = line.trim();
        if (line.length() >= 3 && line.charAt(0) != '#'
        && !(line.startsWith("//")) && (ind = line.indexOf("=")) > 0 && ind != line.length() - 1) {
          map.put(line.substring(0, ind).trim(), line.substring(ind + 1).trim());
        }
      }
      br.close();
      File f = lookupFile(conf);
      // The modification time recorded here is what registerConfig compares to decide on a reload.
      map.put("edited", "" + f.lastModified());
    } catch (Exception ex) {
      try {
        if (br != null) {
          br.close();
        }
      } catch (Exception ex2) {
      }
      return null;
    }
    //defaults:
    if (map.get("FIELD") == null) {
      map.put("FIELD", DEFFIELD);
    }
    if (map.get("bgcolor") == null) {
      map.put("bgcolor", DEFBGCOLOR);
    }
    if (map.get("forecolor") == null) {
      map.put("forecolor", DEFFGCOLOR);
    }
    if (map.get("open") == null) {
      map.put("open", DEFOPEN);
    }
    if (map.get("skiptags") == null) {
      map.put("skiptags", DEFSKIPTAGS);
    }
    if (map.get("encoding") == null) {
      map.put("encoding", DEFENCODING);
    }
    String teml = (String)map.get("template1"),
    teml2 = (String)map.get("template2"),
    teml3 = (String)map.get("template3"),
    tmp = (String)map.get("tmp");
    //if template provided, read it
    if (teml != null) {
      String s = getFile(teml);
      map.remove("template1");
      if (s.length() > 0) {
        map.put("template1", s);
      }
    }
    //if template provided, read it
    if (teml2 != null) {
      String s2 = getFile(teml2);
      map.remove("template2");
      if (s2.length() > 0) {
        map.put("template2", s2);
      }
    }
    //if template provided, read it
    if (teml3 != null) {
      String s3 = getFile(teml3);
      map.remove("template3");
      if (s3.length() > 0) {
        map.put("template3", s3);
      }
    }
    if (tmp != null) {
      try {
        //if directory does not exist, set it to null
        if (lookupFile(tmp).list() == null) {
          map.remove("tmp");
        } else {
          clearDirectory(tmp);
        }
      } catch (Exception ex3) {
        map.remove("tmp");
      }
    } else {//set defaults
      // Without a tmp setting the container's temporary directory is used, and it is not cleared.
      map.put("tmp", ((File)context.getAttribute("javax.servlet.context.tempdir")).getAbsolutePath());
    }
    String ext = (String)map.get("ext");
    if (ext == null) {
      map.put("ext", DEFEXT.toUpperCase());
    } else {
      map.remove("ext");
      // Wraps and upper-cases the list, e.g. "html,htm" becomes ",HTML,HTM,", the form
      // scanDirectory searches.
      map.put("ext", ("," + ext + ",").toUpperCase());
    }
    if (map.get("title") == null) {
      map.put("title", DEFTITLE);
    }
    String root = (String)map.get("root");
    if (root == null) {
      map.put("root", DEFROOT);
    } else {
      // The trailing separator lets exclude entries be prefixed with the root below.
      if (!root.endsWith(separator)) {
        map.remove("root");
        map.put("root", root + separator);
      }
    }
    String web = (String)map.get("web");
    if (web == null) {
      map.put("web", DEFWEB);
    } else if (!web.endsWith("/")) {
      map.remove("web");
      map.put("web", web + "/");
    }
    String page = (String)map.get("page");
    if (page == null) {
      map.put("page", DEFPAGE);
    } else {
      // n stays -1 when parsing fails, so "abc" and "0" both fall back to DEFPAGE.
      int n = -1;
      try {
        n = Integer.parseInt(page);
      } catch (Exception ex4) {
      }
      if (n <= 0) {
        map.remove("page");
        map.put("page", DEFPAGE);
      }
    }
    page = (String)map.get("pages");
    if (page == null) {
      map.put("pages", DEFPAGES);
    } else {
      int n = -1;
      try {
        n = Integer.parseInt(page);
      } catch (Exception ex5) {
      }
      // The visible page count must be at least 2; smaller or unparsable values fall back to
      // DEFPAGES.
      if (n <= 1) {
        map.remove("pages");
        map.put("pages", DEFPAGES);
      }
    }
    String exclude = (String)map.get("exclude");
    if (exclude != null) {
      String root2 = (String)map.get("root");
      Hashtable h = new Hashtable();
      StringTokenizer tok = new StringTokenizer(exclude, ",");
      String token = "";
      while (tok.hasMoreTokens()) {
        token = tok.nextToken();
        // Entries not already under the root are made relative to it, e.g. root "/docs/" and entry
        // "/old" become "/docs/old".
        if (!token.startsWith(root2)) {
          if (token.startsWith(separator)) {
            token = token.substring(1);
          }
          token = root2 + token;
        }
        h.put(lookupFile(token).getPath(), "1");
      }
      // The comma list is replaced by a table keyed by normalized path, which validDirectory looks
      // up.
      map.put("exclude", h);
    }
    //scanned files and ItemBean see the same paths
    map.put("root", lookupFile((String)map.get("root")).getPath());
    return map;
  }
  
  /**
   * Only a directory whose path exactly equals an exclude key is refused; scanDirectory then never
   * enters it, so its whole subtree is skipped.
   */
  private boolean validDirectory(String dir, Hashtable cfg) {
    Hashtable h = (Hashtable)cfg.get("exclude");
    if (h == null) {
      return true;
    }
    if (h.get(dir) == null) {
      return true;
    }
    return false;
  }
  
  /**
   * Deletes all files and subdirectories under dir, emptying each subdirectory before deleting it;
   * dir itself is kept.
   */
  private void clearDirectory(String dir) {
    String[] names = lookupFile(dir).list();
    File f = null;
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals("..") || names[i].equals(".")) {
        continue;
      }
      if (dir.endsWith(separator)) {
        f = lookupFile(dir + names[i]);
      } else {
        f = lookupFile(dir + separator + names[i]);
      }
      if (f.isFile()) {//delete file
        f.delete();
      } else if (f.isDirectory()) {//delete all files and directories under it
        if (dir.endsWith(separator)) {
          clearDirectory(dir + names[i]);
        } else {
          clearDirectory(dir + separator + names[i]);
        }
        f.delete();
      }
    }
  }
  
  /**
   * Returns the stored page named by id from tmp, or a small HTML or WML error page when the id is
   * rejected or the file is missing or empty. Lines are rejoined with the platform line separator.
   */
  private String showFile(Hashtable config, String id, boolean wml) {
    StringBuffer stb = new StringBuffer("");
    String tmp = (String)config.get("tmp"), name = null;
    //page ids are plain file names inside tmp
    if (tmp != null && id.indexOf("..") < 0 && id.indexOf("/") < 0 && id.indexOf(separator) < 0) {
      if (tmp.endsWith(separator)) {
        name = tmp + id;
      } else {
        name = tmp + separator + id;
      }
      try {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(lookupFile(name))));
        String s = "";
        while ((s = br.readLine()) != null) {
          stb.append(s);
          stb.append(NEWLINE);
        }
        br.close();
      } catch (Exception ex) {
      }
    }
    if (stb.length() == 0) {//file was not found
      if (wml) {
        stb.append("<?xml version=\"1.0\"?>\n");
        stb.append("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" " +
                "\"http://www.wapforum.org/DTD/wml_1.1.xml\">\n");
        stb.append("<wml>\n");
        stb.append("<card id=\"sresult\" title=\"" + config.get("title") + "\">\n");
        stb.append("<p>");
      } else {
        stb.append("<html>\n");
        stb.append("<head>\n");
        stb.append("<title>" + config.get("title") + "</title>\n");
        stb.append("</head>\n");
        stb.append("<body bgcolor=\"" + config.get("bgcolor") + "\">\n");
        stb.append(getFont(config));
        stb.append("<br><br>&nbsp;\n");
      }
      stb.append("Could not open this page. Check out your configuration file\n");
      if (wml) {
        stb.append("</p></card></wml>\n");
      } else {
        stb.append("</font></body></html>\n");
      }
    }
    return stb.toString();
  }
  
  /**
   * Returns the text after the first occurrence of key up to the next &, or "" when query is null
   * or key is absent; e.g. "conf=a.cfg&id=123" with key "id=" gives "123".
   */
  private String getFromQuery(String query, String key) {
    if (query == null) {
      return "";
    }
    int ind = query.indexOf(key);
    if (ind < 0) {
      return "";
    }
    query = query.substring(ind + key.length());
    ind = query.indexOf("&");
    if (ind < 0) {
      return query;
    }
    return query.substring(0, ind);
  }
  
  /**
   * Returns str unchanged when no target encoding is configured or when re-decoding throws.
   */
  private String getFromRequest(HttpServletRequest request, String str, String targetCharacterEncoding) {
    try {
      if (targetCharacterEncoding == null) {
        return str;
      }
      return decodeString(str, request.getCharacterEncoding(), targetCharacterEncoding);
    } catch (Exception ex) {
    }
    return str; //do not despair with the original
  }
  
  /**
   * Reinterprets the bytes of str in inEncoding as outEncoding, e.g. UTF-8 form data read as
   * ISO-8859-1 shows "é" as "Ã©"; turning it back into bytes and decoding as UTF-8 restores "é". A
   * null input encoding is taken as ISO-8859-1.
   */
  private String decodeString(String str, String inEncoding, String outEncoding) {
    try {
      if (inEncoding == null) {
        inEncoding = "ISO-8859-1";
      }
      return new String(str.getBytes(inEncoding), outEncoding);
    } catch (Exception ex) {
    }
    return str;
  }
  
  
  public String getServletInfo() {
    return "A SearchServlet servlet (c) Examplesoft "+
           " mailto: info@examplesoft.example";
  }


  /**
   * Decodes + to a space and %XY to the character with hex value XY, e.g. "%41" gives 4 * 16 + 1 =
   * 65, 'A'.
   */
  private String urldec(String data) {
    StringBuffer stb = new StringBuffer("");
    for (int i = 0; i < data.length(); i++) {
      char c = data.charAt(i), d;
      if (c == '+') {
        stb.append(' ');
      } else if (c == '%' && i + 2 < data.length()) {
        int k;
        for (d = (char)0, k = 0; k < 2; k++) {
          d <<= 4;
          c = data.charAt(++i);
          if (c >= '0' && c <= '9') {
            d += (char)(c - '0');
          } else if (c >= 'A' && c <= 'F') {
            d += (char)((c - 'A') + 10);
          } else if (c >= 'a' && c <= 'f') {
            d += (char)((c - 'a') + 10);
          } else {
            //not a hex digit
            break;
          }
        }
        stb.append(d);
      } else {
        stb.append(c);
      }
    }
    return stb.toString();
  }

  /**
   * Builds an id from the current time in milliseconds followed by HOW_LONG random digits, each
   * from 1 to 6 because 1.0 + 6.0 * nextDouble() truncates to 1..6.
   */
  private String getId() {
    String sessionId = "";
    synchronized (SessionIdLock) {
      sessionId = String.valueOf(System.currentTimeMillis());
      for (int i = 1; i <= HOW_LONG; i++) {	// = 6 digit number
        sessionId += (int)(1.0 + (6.0 * rand.nextDouble()));
      }
    }
    return sessionId;
  }
  
  /**
   * Returns the whole file with lines joined by "\n", or "" when it cannot be read; readConfig
   * treats "" as a missing template.
   */
  private String getFile(String str) {
    StringBuffer stb = new StringBuffer("");
    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(lookupFile(str))));
      String s = "";
      while ((s = br.readLine()) != null) {
        stb.append(s);
        stb.append("\n");
      }
      br.close();
    } catch (Exception ex) {
      try {
        if (br != null) {
          br.close();
        }
      } catch (Exception ex2) {
      }
    }
    return stb.toString();
  }
  
  /**
   * Replaces every $N in the template with the match count.
   */
  private String prepareTemplate1(String template, int size) {
    return replaceString(template, "$N", "" + size);
  }
  
  private String prepareTemplate2(String tmplt2, int i, String url,
          String title, Date d, String size) {
    tmplt2 = replaceString(tmplt2, "$N", "" + (i + 1));
    tmplt2 = replaceString(tmplt2, "$U", url);
    tmplt2 = replaceString(tmplt2, "$T", title);
    tmplt2 = replaceString(tmplt2, "$D", "" + d);
    tmplt2 = replaceString(tmplt2, "$S", size);
    return tmplt2;
  }
  
  /**
   * Replaces every occurrence by recursing on the text after each match, so inserted text is never
   * scanned again; e.g. "$N of $N" with "3" gives "3 of 3".
   */
  private String replaceString(String tmplt, String find, String replace) {
    StringBuffer stb = new StringBuffer("");
    int ind2 = tmplt.indexOf(find);
    if (ind2 < 0) {
      stb.append(tmplt);
    } else {
      if (ind2 > 0) {
        stb.append(tmplt.substring(0, ind2));
      }
      stb.append(replace);
      if (ind2 + find.length() < tmplt.length()) {
        stb.append(replaceString(tmplt.substring(ind2 + find.length()),
                find, replace));
      }
    }
    return stb.toString();
  }
  
  /**
   * Compares canonical paths, so ".." segments and links are resolved before the prefix test. The
   * root is the web application's real path, or the working directory when the container gives
   * none.
   */
  private boolean insideWebRoot(String path) {
    try {
      String base = context.getRealPath("/");
      String rootPath = (base == null ? new File("") : new File(base)).getCanonicalPath();
      // The trailing separator keeps a root of "/web" from accepting "/webx/a.cfg".
      if (!rootPath.endsWith(separator)) {
        rootPath += separator;
      }
      return lookupFile(path).getCanonicalPath().startsWith(rootPath);
    } catch (IOException ex) {
      return false;
    }
  }
  
  /**
   * Absolute paths are used as given; relative ones are resolved against the web application's
   * real path.
   */
  private File lookupFile(String path) {
    File file = new File(path);
    if (file.isAbsolute()) {
      return file;
    } else {
      return new File(context.getRealPath("/"), path);
    }
  }
  
}
