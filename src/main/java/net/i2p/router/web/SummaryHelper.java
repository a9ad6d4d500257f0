/*
 * Renders the side panel: the uptime, the router and lease set counts, and the Reseed form. It
 * adds the Update form only when an update URL is set, then the last reseed and update messages,
 * and a refusal notice. The page sets the action, nonces and URI first. This class only reports;
 * the handlers carry out the actions.
 */
package net.i2p.router.web;

import java.io.IOException;

/** The side panel: the router's uptime and network database, its Reseed and Update forms and their outcomes. */
public class SummaryHelper extends HelperBase {
    private String _action;
    private String _updateNonce;
    private String _consoleNonce;
    private String _requestURI;

    public void setAction(String action) { _action = action; }

    public void setUpdateNonce(String nonce) { _updateNonce = nonce; }

    public void setConsoleNonce(String nonce) { _consoleNonce = nonce; }

    public void setRequestURI(String uri) { _requestURI = uri; }

    public void renderSummaryBar() throws IOException {
        // Milliseconds become h:mm:ss with no cap on the hours. For example, 3725 s gives 1:02:05
        // and 90000 s gives 25:00:00.
        long s = _context.getUptime() / 1000;
        _out.write("<b>" + __("Uptime") + ":</b> " + String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) + "<br>\n");
        // The counts are read when this runs, so a reseed shows in them only if its handler ran
        // earlier in the same request.
        _out.write("<b>" + __("Routers") + ":</b> " + _context.netDb().getRouters().size() + "<br>\n");
        _out.write("<b>" + __("Lease sets") + ":</b> " + _context.netDb().getLeaseSets().size() + "<br>\n");
        renderForm("consoleNonce", "reseed", "Reseed");
        if (!_context.getProperty("router.updateURL", "").isEmpty())
            renderForm("updateNonce", "update", "Update");
        if (_context.getLastReseed() != null)
            _out.write("<p>" + escape(_context.getLastReseed()) + "</p>\n");
        if (_context.getLastUpdate() != null)
            _out.write("<p>" + escape(_context.getLastUpdate()) + "</p>\n");
        // Each action is judged against its own nonce field, with the same test its handler uses,
        // so the notice marks a post that its handler ignored.
        if (("reseed".equals(_action) && !isConsoleNonce(_consoleNonce)) || ("update".equals(_action) && !isConsoleNonce(_updateNonce)))
            _out.write("<p class=\"sorry\">" + __("The request was refused; nothing was done.") + "</p>\n");
    }

    private void renderForm(String nonceName, String action, String label) throws IOException {
        // Each form carries the console nonce under the field name its handler reads, and posts
        // back to the current URI.
        _out.write("<form action=\"" + escape(_requestURI) + "\" method=\"POST\">"
                + "<input type=\"hidden\" name=\"" + nonceName + "\" value=\"" + System.getProperty("router.consoleNonce") + "\">"
                + "<button type=\"submit\" name=\"action\" value=\"" + action + "\">" + __(label) + "</button></form>\n");
    }
}
