/*
 * Answers a request for a web application that is not running with a 404 status and a
 * console-styled page telling the user to start it from the clients configuration page. It uses
 * the same head, theme selection, context-id handling and summary-bar layout as the network
 * database page. Request parameters go into page-scoped beans, and the session supplies the
 * context id. Errors clear any unsent output and are handed to the page context's error handling.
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
import net.i2p.router.web.ReseedHandler;
import net.i2p.router.web.SummaryHelper;
import net.i2p.router.web.UpdateHandler;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;

public final class nowebapp_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Fragment paths reported through getDependants.
   */
  static private Vector dependants;
  static {
    dependants = new Vector(3);
    dependants.add("/css.jsi");
    dependants.add("/summary.jsi");
    dependants.add("/summarynoframe.jsi");
  }

  /**
   * Returns the static list itself, not a copy.
   */
  public List getDependants() {
    return dependants;
  }

  /**
   * Escapes the five HTML-significant characters for use in a quoted attribute; null becomes an
   * empty string. Example: a"b<c becomes a&quot;b&lt;c.
   */
  private static String escapeAttr(String s) {
    if (s == null)
      return "";
    // The extra capacity leaves room for a few entities before the builder has to grow.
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
   * Declares every local before the try so that error handling and release can use them.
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
      // A session is needed for the context id. The 8192-character buffer also keeps the response
      // uncommitted long enough to change its status below.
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
      _jspx_out = out;

out.write("\n\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
 // Setting the status after the DOCTYPE still takes effect, because that text is only buffered and
 // the response is not yet committed. The two-argument form also supplies the reason phrase.
 response.setStatus(404, "Not Found"); 
out.write("\n<html><head>\n");

    // This must precede any getParameter call, or parameter values would not be decoded as UTF-8.
    if (request.getCharacterEncoding() == null)
        request.setCharacterEncoding("UTF-8");

  // use the contextId passed in by the console
  if (request.getParameter("i2p.contextId") != null)
      session.setAttribute("i2p.contextId", request.getParameter("i2p.contextId"));

out.write("\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<link rel=\"shortcut icon\" href=\"/themes/console/images/favicon.ico\">\n");
      CSSHelper intl = null;
      // Finds or creates the page-scoped bean while holding the request lock.
      synchronized (request) {
        intl = (CSSHelper) _jspx_page_context.getAttribute("intl", PageContext.PAGE_SCOPE);
        if (intl == null){
          intl = new CSSHelper();
          _jspx_page_context.setAttribute("intl", intl, PageContext.PAGE_SCOPE);
        }
      }
      out.write('\n');
      // Gives the bean the session's context id, which is null when none was stored.
      JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("intl"), "contextId", (String) session.getAttribute("i2p.contextId"));
      out.write('\n');

  // first try to get the lang param manually, to init the resource bundles
      String conNonceParam = request.getParameter("consoleNonce");
      // The language changes only when the submitted consoleNonce equals the router.consoleNonce
      // system property. If that property is missing, no parameter can match.
      if (conNonceParam != null && conNonceParam.equals(System.getProperty("router.consoleNonce")))
        intl.setLang(request.getParameter("lang"));

out.write("\n<link href=\"");
out.print( intl.getTheme(request.getHeader("User-Agent")) );
out.write("console.css\" rel=\"stylesheet\" type=\"text/css\">\n");

// An extra stylesheet follows the base one for Chinese or Arabic only.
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
out.print( intl.title("WebApp Not Found") );
out.write("\n</head><body>\n");
out.write("<div class=\"routersummaryouter\">\n");

  // "0" means no iframe. It remains the value whenever the browser is not allowed iframes.
  String d = "0";
  boolean allowIFrame = intl.allowIFrame(request.getHeader("User-Agent"));
  if (allowIFrame) {
      d = request.getParameter("refresh");
      String newDelay = "";
      // An empty or missing refresh falls back to the stored value and adds no query string. A
      // value such as 15 becomes ?refresh=15 on the frame URL.
      if (d != null && !"".equals(d)) {
         d = DataHelper.stripHTML(d);
         newDelay = "?refresh=" + d;
      } else {
       d = intl.getRefresh();
      }
    if (!"0".equals(d))
        out.print( "<iframe src=\"/summaryframe.jsp" + newDelay + "\" height=\"1500\" width=\"200\" scrolling=\"auto\" frameborder=\"0\" title=\"sidepanel\">\n" );
  }
out.write("\n<div class=\"routersummary\">\n");

// The inline summary bar is rendered only for iframe-capable browsers. Others get a plain link.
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
      // renderSummaryBar writes through a stored writer rather than a parameter, so the writer is
      // stored here first.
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
      // Assigns every request parameter that names a bean property.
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
      // Applied after introspect, so the session value wins over a request parameter named
      // contextId.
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
              // A nonzero refresh closes the iframe and the div. Refresh "0" with iframes allowed
              // adds a form with a default of 60 seconds that posts back here. Without iframes,
              // only the div is closed.
              if (!"0".equals(d)) {
                  out.print( "</div></iframe>\n" );
              } else if (allowIFrame) {
                  // Escaped because the URI ends up inside a quoted action attribute.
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
out.write("\n<h1>");
out.print( intl.__("Web Application Not Running") );
out.write("</h1>\n<div class=\"sorry\" id=\"warning\">\n");
out.print( intl.__("The requested web application is not running.") );
out.write('\n');
// The translated message carries its own anchor markup, so it is printed as is, not escaped.
out.print( intl.__("Please visit the <a href=\"/configclients.jsp#webapp\">config clients page</a> to start it.") );
out.write("\n</div></body></html>\n");
      } catch (Throwable t) {
        // SkipPageException is left alone. Anything else drops the buffered output before the
        // error is handled.
        if (!(t instanceof SkipPageException)){
          out = _jspx_out;
          if (out != null && out.getBufferSize() != 0) {
			    out.clearBuffer();
	    	  }
          if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        }
      } finally {
        // Releases the page context whether or not the page completed.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
      }
  }
}
