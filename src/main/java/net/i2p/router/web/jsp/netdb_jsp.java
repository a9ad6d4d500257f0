/*
 * Renders the router console's network database summary page. It writes an HTML head whose
 * stylesheets depend on the theme and language, then a side summary bar, then the database report.
 * Request parameters reach page-scoped beans through property setters, and the session carries the
 * console's context id to each bean. The summary bar is shown in one of three ways, chosen by
 * browser support and the refresh value: an iframe pointing at a separate frame page, inline, or
 * as a link. A failure clears the unsent buffer and goes to the page context's error handling, and
 * the finally block releases the page context whenever the factory was obtained.
 */
package net.i2p.router.web.jsp;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import net.i2p.data.DataHelper;
import net.i2p.router.web.CSSHelper;
import net.i2p.router.web.NetDbHelper;
import net.i2p.router.web.ReseedHandler;
import net.i2p.router.web.SummaryHelper;
import net.i2p.router.web.UpdateHandler;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;

public final class netdb_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Paths of the fragments this page is built from, which the container can check for changes.
   */
  static private Vector dependants;
  static {
    dependants = new Vector(3);
    dependants.add("/css.jsi");
    dependants.add("/summary.jsi");
    dependants.add("/summarynoframe.jsi");
  }

  /**
   * Returns the shared static list itself, so a caller that modifies it changes it for every later
   * request.
   */
  public List getDependants() {
    return dependants;
  }

  /**
   * Escapes the five HTML-significant characters so the result can sit inside a single- or
   * double-quoted attribute; null becomes an empty string. Example: a"b<c becomes a&quot;b&lt;c.
   */
  private static String escapeAttr(String s) {
    if (s == null)
      return "";
    // The 16 characters of slack cover a few entity expansions, and the builder grows by itself
    // when more are needed.
    StringBuilder buf = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Writes the whole page in one pass into an auto-flushing buffer. The locals are declared before
   * the try so that the catch and finally blocks can reach them.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // A session is requested because the context id is kept there. With autoFlush, output is
      // sent whenever the 8192-character buffer fills, so an error can discard only the part not
      // yet sent.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null,  // errorPageURL
      			true, // needsSession
      			8192, // buffer
      			true // autoFlush
      			);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config      = pageContext.getServletConfig();
      session     = pageContext.getSession();
      out         = pageContext.getOut();
      // Kept in a separate variable so the catch block can clear the original writer.
      _jspx_out = out;

out.write("\n\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n\n<html><head>\n");

    // This must run before the first getParameter call, because parameters parsed earlier would
    // not be decoded as UTF-8.
    if (request.getCharacterEncoding() == null)
        request.setCharacterEncoding("UTF-8");

  // use the contextId passed in by the console
  if (request.getParameter("i2p.contextId") != null)
      session.setAttribute("i2p.contextId", request.getParameter("i2p.contextId"));

out.write("\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<link rel=\"shortcut icon\" href=\"/themes/console/images/favicon.ico\">\n");
      CSSHelper intl = null;
      // Looks the bean up in page scope, or creates it, while holding the request lock. A new page
      // scope means each request gets a fresh helper.
      synchronized (request) {
        intl = (CSSHelper) _jspx_page_context.getAttribute("intl", PageContext.PAGE_SCOPE);
        if (intl == null){
          intl = new CSSHelper();
          _jspx_page_context.setAttribute("intl", intl, PageContext.PAGE_SCOPE);
        }
      }
      out.write('\n');
      // Passes the session's context id into the bean. The value is null if no contextId parameter
      // was ever stored, and the same value is later handed to every other bean.
      JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("intl"), "contextId", (String) session.getAttribute("i2p.contextId"));
      out.write('\n');

  // first try to get the lang param manually, to init the resource bundles
      String conNonceParam = request.getParameter("consoleNonce");
      // The lang parameter is applied only when consoleNonce matches the router.consoleNonce
      // system property. If that property is unset, equals(null) is false and the language is not
      // changed here.
      if (conNonceParam != null && conNonceParam.equals(System.getProperty("router.consoleNonce")))
        intl.setLang(request.getParameter("lang"));

out.write("\n<link href=\"");
// The theme prefix depends on the User-Agent header and is printed before each stylesheet name,
// giving prefix + "console.css".
out.print( intl.getTheme(request.getHeader("User-Agent")) );
out.write("console.css\" rel=\"stylesheet\" type=\"text/css\">\n");

// Chinese adds console_big.css and Arabic adds console_ar.css on top of the base stylesheet. Every
// other language gets only the base one.
if (intl.getLang().equals("zh")) {

out.write("\n<link href=\"");
out.print( intl.getTheme(request.getHeader("User-Agent")) );
out.write("console_big.css\" rel=\"stylesheet\" type=\"text/css\">\n");

} else if (intl.getLang().equals("ar")) {

out.write("\n<link href=\"");
out.print( intl.getTheme(request.getHeader("User-Agent")) );
out.write("console_ar.css\" rel=\"stylesheet\" type=\"text/css\">\n");

} 

out.write("\n<!--[if IE]><link href=\"/themes/console/classic/ieshim.css\" rel=\"stylesheet\" type=\"text/css\" /><![endif]-->\n");
out.write('\n');
out.print( intl.title("network database summary") );
out.write("\n</head><body>\n");
out.write("<div class=\"routersummaryouter\">\n");

  // d stays "0" when iframes are not allowed. That skips the iframe and later selects the branch
  // that only closes the div.
  String d = "0";
  boolean allowIFrame = intl.allowIFrame(request.getHeader("User-Agent"));
  if (allowIFrame) {
      d = request.getParameter("refresh");
      String newDelay = "";
      // A non-empty refresh parameter is stripped of HTML and forwarded, so refresh=30 gives src
      // /summaryframe.jsp?refresh=30. Otherwise the stored refresh value is used and no query
      // string is added.
      if (d != null && !"".equals(d)) {
         d = DataHelper.stripHTML(d);
         newDelay = "?refresh=" + d;
      } else {
       d = intl.getRefresh();
      }
    // Any value other than "0" opens an iframe. The inline summary written next then sits inside
    // the iframe element as its fallback content.
    if (!"0".equals(d))
        out.print( "<iframe src=\"/summaryframe.jsp" + newDelay + "\" height=\"1500\" width=\"200\" scrolling=\"auto\" frameborder=\"0\" title=\"sidepanel\">\n" );
  }
out.write("\n<div class=\"routersummary\">\n");

// When iframes are allowed the summary bar is also rendered inline. Otherwise only a link to the
// frame page is written.
if (allowIFrame) { 

out.write("\n");
out.write("\n");
out.write("\n");
      SummaryHelper helper = null;
      synchronized (request) {
        helper = (SummaryHelper) _jspx_page_context.getAttribute("helper", PageContext.PAGE_SCOPE);
        if (helper == null){
          helper = new SummaryHelper();
          _jspx_page_context.setAttribute("helper", helper, PageContext.PAGE_SCOPE);
        }
      }
      out.write('\n');
      JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "contextId", (String) session.getAttribute("i2p.contextId"));
      out.write('\n');
      JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "action", request.getParameter("action"));
      out.write('\n');
      JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "updateNonce", request.getParameter("updateNonce"));
      out.write('\n');
      JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "consoleNonce", request.getParameter("consoleNonce"));
      out.write('\n');
      JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "requestURI", request.getRequestURI());
      out.write('\n');
      // Hands the helper this page's writer. renderSummaryBar takes no writer argument, so this
      // call must come first.
      helper.storeWriter(out);
      out.write('\n');
out.write("\n");
      ReseedHandler reseed = null;
      synchronized (request) {
        reseed = (ReseedHandler) _jspx_page_context.getAttribute("reseed", PageContext.PAGE_SCOPE);
        if (reseed == null){
          reseed = new ReseedHandler();
          _jspx_page_context.setAttribute("reseed", reseed, PageContext.PAGE_SCOPE);
        }
      }
      out.write('\n');
      // Copies every request parameter whose name matches a bean property onto the reseed handler.
      JspRuntimeLibrary.introspect(_jspx_page_context.findAttribute("reseed"), request);
      out.write('\n');
out.write("\n");
      UpdateHandler update = null;
      synchronized (request) {
        update = (UpdateHandler) _jspx_page_context.getAttribute("update", PageContext.PAGE_SCOPE);
        if (update == null){
          update = new UpdateHandler();
          _jspx_page_context.setAttribute("update", update, PageContext.PAGE_SCOPE);
        }
      }
      out.write('\n');
      JspRuntimeLibrary.introspect(_jspx_page_context.findAttribute("update"), request);
      out.write('\n');
      // This runs after introspect so that the session's context id replaces any contextId
      // parameter that introspect copied.
      JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("update"), "contextId", (String) session.getAttribute("i2p.contextId"));
      out.write('\n');
      helper.renderSummaryBar();
      out.write('\n');
out.write('\n');

               } else {
                 out.print( "<a href=\"/summaryframe\">");
                 out.print( intl.__("Summary Bar"));
                 out.print( "</a>");
               }
              // There are three closings. An open iframe is closed together with the routersummary
              // div. If iframes are allowed but the refresh is "0", a form posts back to this page
              // with a default of 60 seconds. With no iframe support, only the div is closed.
              if (!"0".equals(d)) {
                  out.print( "</div></iframe>\n" );
              } else if (allowIFrame) {
                  // The request URI is escaped because it is placed inside a double-quoted
                  // attribute.
                  out.print( "<div class=\"refresh\"><form action=\"" + escapeAttr(request.getRequestURI()) + "\" method=\"POST\">\n" );
                  out.print( "<b>" );
                  out.print( intl.__("Refresh (s)") );
                  out.print( ":</b> <input size=\"3\" type=\"text\" name=\"refresh\" value=\"60\" >\n");
                  out.print( "<button type=\"submit\" value=\"Enable\" >" );
                  out.print( intl.__("Enable") );
                  out.print( "</button>\n" );
                  out.print( "</form></div></div>\n" );
              } else {
                  out.print( "</div>\n" );
              }

out.write("\n</div>\n");
out.write("\n <h1>");
out.print( intl.__("I2P Network Database Summary") );
out.write("</h1>\n<div class=\"main\" id=\"main\">\n <div class=\"wideload\">\n ");
          NetDbHelper netdbHelper = null;
          synchronized (request) {
            netdbHelper = (NetDbHelper) _jspx_page_context.getAttribute("netdbHelper", PageContext.PAGE_SCOPE);
            if (netdbHelper == null){
              netdbHelper = new NetDbHelper();
              _jspx_page_context.setAttribute("netdbHelper", netdbHelper, PageContext.PAGE_SCOPE);
            }
          }
          out.write('\n');
          out.write(' ');
          JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("netdbHelper"), "contextId", (String) session.getAttribute("i2p.contextId"));
          out.write('\n');
          out.write(' ');

    netdbHelper.storeWriter(out);
    
          out.write('\n');
          out.write(' ');
          // The parameters f, r and l go to the full, router and lease properties. Each is passed
          // through raw and is null when absent.
          JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("netdbHelper"), "full", request.getParameter("f"));
          out.write('\n');
          out.write(' ');
          JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("netdbHelper"), "router", request.getParameter("r"));
          out.write('\n');
          out.write(' ');
          JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("netdbHelper"), "lease", request.getParameter("l"));
          out.write('\n');
          out.write(' ');
          // The summary is requested only after the writer and all three properties are set, and
          // its string form is written into the page.
          out.write(JspRuntimeLibrary.toString(((NetDbHelper)_jspx_page_context.findAttribute("netdbHelper")).getNetDbSummary()));
          out.write("\n</div></div></body></html>\n");
        } catch (Throwable t) {
          // A SkipPageException means the page should stop, so it is ignored. For any other
          // throwable the unsent buffer is dropped, so the error output does not follow a
          // half-written page.
          if (!(t instanceof SkipPageException)){
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
              out.clearBuffer();
            if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
          }
        } finally {
          // Returns the page context to the factory, including after an error.
          if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
        }
      }
}
