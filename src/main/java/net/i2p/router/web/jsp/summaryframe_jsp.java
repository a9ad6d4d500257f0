/*
 * Renders the side panel as a standalone HTML page. It first fixes the request encoding and
 * remembers the console's context id in the session, then uses a CSSHelper for language, theme
 * stylesheets, title and the meta refresh. Next it builds a SummaryHelper, ReseedHandler and
 * UpdateHandler in page scope and feeds them request parameters; the handlers may start a reseed
 * or update download before the panel is written. The order matters: the handlers act during their
 * property setting, which comes before renderSummaryBar writes the panel through the stored
 * writer.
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

/**
 * The side panel on its own, for the pages' iframe and for browsers that may not use one. It writes
 * the console head, a meta refresh and the panel, whose forms post back to this frame.
 */
public final class summaryframe_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * The included fragments this page was built from; getDependants hands them to the JSP container
   * so a change to either can be detected.
   */
  static private Vector dependants;
  static {
    dependants = new Vector(2);
    dependants.add("/css.jsi");
    dependants.add("/summarynoframe.jsi");
  }

  public List getDependants() {
    return dependants;
  }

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


    // Any failure other than SkipPageException discards the buffered output and is passed to the
    // page's error handling; the finally block always releases the page context.
    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // Output is buffered up to 8192 characters with autoFlush, so an error before that much is
      // written can still clear the partial page.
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
out.write("\n<html><head>\n");

    // This must run before any parameter is read, because the container decodes parameters with
    // the encoding in force on first read.
    if (request.getCharacterEncoding() == null)
        request.setCharacterEncoding("UTF-8");

  // use the contextId passed in by the console
  if (request.getParameter("i2p.contextId") != null)
      session.setAttribute("i2p.contextId", request.getParameter("i2p.contextId"));

out.write("\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<link rel=\"shortcut icon\" href=\"/themes/console/images/favicon.ico\">\n");
      // Reuses a page-scope bean of this name if one exists, otherwise creates and registers it;
      // the same pattern follows for each helper below.
      CSSHelper intl = null;
      synchronized (request) {
        intl = (CSSHelper) _jspx_page_context.getAttribute("intl", PageContext.PAGE_SCOPE);
        if (intl == null){
          intl = new CSSHelper();
          _jspx_page_context.setAttribute("intl", intl, PageContext.PAGE_SCOPE);
        }
      }
      out.write('\n');
      // With no id in the session this passes null, and setContextId then selects the first
      // running context.
      JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("intl"), "contextId", (String) session.getAttribute("i2p.contextId"));
      out.write('\n');

  // first try to get the lang param manually, to init the resource bundles
      String conNonceParam = request.getParameter("consoleNonce");
      // setLang writes to the router's settings and so affects every later request; it is only
      // called when the request carries the router's console nonce. For example, lang=de without
      // the nonce changes nothing.
      if (conNonceParam != null && conNonceParam.equals(System.getProperty("router.consoleNonce")))
        intl.setLang(request.getParameter("lang"));

out.write("\n<link href=\"");
out.print( intl.getTheme(request.getHeader("User-Agent")) );
out.write("console.css\" rel=\"stylesheet\" type=\"text/css\">\n");

// Chinese and Arabic each add a second stylesheet after the base one, so its rules override the
// shared ones.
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
out.print( intl.title("Summary Bar") );
out.write('\n');

  // The delay is echoed into an attribute, so markup is stripped first; "0" means refresh off.
  String d = request.getParameter("refresh");
  // A missing or empty parameter falls back to the stored setting, default "60". A given value has
  // tags and quote characters stripped before being echoed, so refresh=30 becomes content="30"
  // while a value with markup cannot close the attribute.
  if (d != null && !"".equals(d))
      d = DataHelper.stripHTML(d);
  else
      d = intl.getRefresh();
  // "0" writes no meta tag at all, so the frame never reloads itself.
  if (!"0".equals(d))
      out.print( "<meta http-equiv=\"refresh\" content=\"" + d + "\">\n" );
out.write("</head><body style=\"margin: 0\">\n<div class=\"routersummary\">\n");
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
      // Must precede renderSummaryBar, which writes to this writer.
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
      // Copies each request parameter that matches a bean property, here action and consoleNonce.
      // FormHandler runs the reseed as soon as both match, and the reseed completes synchronously
      // before the panel renders.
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
      // Same for the update form, which matches on action "update" and updateNonce; the download
      // also finishes before rendering.
      JspRuntimeLibrary.introspect(_jspx_page_context.findAttribute("update"), request);
      out.write('\n');
      JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("update"), "contextId", (String) session.getAttribute("i2p.contextId"));
      out.write('\n');
      // Written last so the panel reflects any reseed or update started above.
      helper.renderSummaryBar();
out.write("\n</div></body></html>\n");
      } catch (Throwable t) {
        // SkipPageException marks a page that stopped deliberately, so it is not treated as an
        // error.
        if (!(t instanceof SkipPageException)){
          out = _jspx_out;
          if (out != null && out.getBufferSize() != 0) {
			    out.clearBuffer();
	    	  }
          if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        }
      } finally {
        if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
      }
  }
}
