package net.i2p.router.web;

/** The head that every page writes: language, theme, title, and how the side panel is shown. */
public class CSSHelper extends HelperBase {
    /** Keeps a non-empty lang in the router's settings, so later requests use it too. */
    public void setLang(String lang) {
        if (lang != null && !lang.isEmpty())
            _context.setProperty("routerconsole.lang", lang);
    }

    public String getTheme(String userAgent) {
        return "/themes/console/" + _context.getProperty("routerconsole.theme", "classic") + "/";
    }

    public String title(String s) {
        return "<title>" + __("Router Console") + " - " + __(s) + "</title>";
    }

    /** Text-mode browsers, and clients that send no User-Agent, get no iframe. */
    public boolean allowIFrame(String userAgent) {
        return userAgent != null && !userAgent.toLowerCase().matches(".*(lynx|w3m|links).*");
    }

    /** The side panel's refresh delay in seconds; "0" means refresh off. */
    public String getRefresh() {
        return _context.getProperty("routerconsole.summaryRefresh", "60");
    }
}
