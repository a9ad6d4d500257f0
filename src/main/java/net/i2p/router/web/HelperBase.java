package net.i2p.router.web;

import java.io.Writer;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.i2p.router.RouterContext;

/** What the console's helpers share: the router context they work on and the writer they render to. */
public class HelperBase {
    protected RouterContext _context = RouterContext.listContexts().get(0);
    protected Writer _out;

    /** Selects the running router context with this id; null or unknown selects the first. */
    public void setContextId(String id) {
        _context = RouterContext.listContexts().get(0);
        for (RouterContext ctx : RouterContext.listContexts())
            if (ctx.getId().equals(id))
                _context = ctx;
    }

    public void storeWriter(Writer out) { _out = out; }

    public String getLang() { return _context.getProperty("routerconsole.lang", "en"); }

    /** s in the console language, or s itself where that language has no translation. */
    public String __(String s) {
        try {
            return ResourceBundle.getBundle("net.i2p.router.web.messages", new Locale(getLang()),
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(s);
        } catch (MissingResourceException e) {
            return s;
        }
    }

    /** Whether nonce is the router's console nonce, which the panel's forms carry. */
    protected static boolean isConsoleNonce(String nonce) {
        return nonce != null && nonce.equals(System.getProperty("router.consoleNonce"));
    }

    /** Escapes s for use in HTML text and quoted attributes. */
    protected static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
