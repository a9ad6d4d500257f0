/*
 * Checks the rendered pages against a database that is filled once per class through the frame's
 * Reseed form. The later tests rely on its two routers and one lease set. Settings persist in the
 * shared router across requests, so tests that change them restore them.
 */
package net.i2p.router.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The head, the side panel's modes and the network database views, on the test's reseed file. */
public class PagesTest extends ConsoleTestBase {
    /** Loads the reseed file through the side panel's frame, whose Reseed form posts back to it. */
    @BeforeClass
    public static void reseed() throws Exception {
        // The handler acts once both the action and the nonce are set, so the order of the fields
        // in the body does not matter.
        String frame = fetch("/summaryframe.jsp", "Mozilla/5.0", "consoleNonce=" + nonce() + "&action=reseed", 200);
        // The 3 here is two routers plus one lease set, the sum that load returns.
        assertTrue(frame.contains("Reseed stored 3 entries"));
        assertTrue(frame.contains("<b>Routers:</b> 2<br>"));
    }

    @Test
    public void summaryFrameShowsThePanelWithItsRefresh() throws Exception {
        // %3Cb%3E7 decodes to <b>7, and stripHTML removes the tag, leaving 7.
        String frame = get("/summaryframe.jsp?refresh=%3Cb%3E7");
        assertTrue(frame.contains("<meta http-equiv=\"refresh\" content=\"7\">"));
        assertTrue(frame.contains("<form action=\"/summaryframe.jsp\" method=\"POST\">"));
        // With no refresh parameter the configured 60 is used. A text-mode User-Agent does not
        // change the frame itself.
        frame = fetch("/summaryframe", "Lynx/2.9", null, 200);
        assertTrue(frame.contains("<meta http-equiv=\"refresh\" content=\"60\">"));
        assertTrue(frame.contains("<b>Lease sets:</b> 1<br>"));
        // A refresh of 0 drops the meta tag entirely.
        assertFalse(get("/summaryframe.jsp?refresh=0").contains("http-equiv=\"refresh\""));
    }

    @Test
    public void nowebappAnswers404WithTheWholePage() throws Exception {
        // The page answers 404 but still carries the full head and panel. Each linked file is
        // fetched too, so a broken theme path fails this test.
        String page = fetch("/nowebapp.jsp", "Mozilla/5.0", null, 404);
        assertTrue(page.contains("<title>Router Console - WebApp Not Found</title>"));
        assertTrue(page.contains("<div class=\"routersummary\">"));
        assertTrue(page.contains("<h1>Web Application Not Running</h1>"));
        assertTrue(page.contains("<a href=\"/configclients.jsp#webapp\">config clients page</a>"));
        for (String linked : new String[] {"/themes/console/classic/console.css", "/themes/console/classic/ieshim.css", "/themes/console/images/favicon.ico"}) {
            assertTrue(page.contains("href=\"" + linked + "\""));
            get(linked);
        }
    }

    @Test
    public void langNeedsTheConsoleNonceAndIsKept() throws Exception {
        // A wrong nonce leaves lang unset. The matching nonce stores de in the router's settings,
        // and the plain request after it picks that up.
        assertTrue(get("/netdb.jsp?lang=de&consoleNonce=wrong").contains("<title>Router Console - network database summary"));
        get("/netdb.jsp?lang=de&consoleNonce=" + nonce());
        String page = get("/netdb.jsp");
        assertTrue(page.contains("<title>Router-Konsole - Übersicht der Netzwerkdatenbank</title>"));
        assertTrue(page.contains("<b>Laufzeit:</b>"));
        // With no zh translation the strings stay English, while console_big.css is added after
        // console.css.
        page = get("/netdb.jsp?lang=zh&consoleNonce=" + nonce());
        assertTrue(page.contains("<title>Router Console - network database summary</title>"));
        assertTrue(page.contains("/themes/console/classic/console_big.css"));
        get("/themes/console/classic/console_big.css");
        // ar links console_ar.css. The request after it stores en again, so the language does not
        // carry into other tests.
        assertTrue(get("/netdb.jsp?lang=ar&consoleNonce=" + nonce()).contains("/themes/console/classic/console_ar.css"));
        get("/themes/console/classic/console_ar.css");
        get("/netdb.jsp?lang=en&consoleNonce=" + nonce());
    }

    @Test
    public void panelIframeTakesTheStrippedRefresh() throws Exception {
        assertTrue(get("/netdb.jsp").contains("<iframe src=\"/summaryframe.jsp\" "));
        // The value decodes to <b>5"'<. The tag goes first, then the quote, the apostrophe and the
        // stray <, leaving 5.
        assertTrue(get("/netdb.jsp?refresh=%3Cb%3E5%22'%3C").contains("<iframe src=\"/summaryframe.jsp?refresh=5\" "));
    }

    @Test
    public void refreshOffShowsThePanelInline() throws Exception {
        // Refresh 0 shows the panel inline with its refresh field. The finally block restores 60.
        router.setProperty("routerconsole.summaryRefresh", "0");
        try {
            String page = get("/netdb.jsp");
            assertFalse(page.contains("<iframe"));
            assertTrue(page.contains("<b>Routers:</b> 2<br>"));
            assertTrue(page.contains("<b>Refresh (s):</b>"));
        } finally {
            router.setProperty("routerconsole.summaryRefresh", "60");
        }
    }

    @Test
    public void textModeBrowsersGetALink() throws Exception {
        String page = fetch("/netdb.jsp", "Lynx/2.9", null, 200);
        assertTrue(page.contains("<a href=\"/summaryframe\">Summary Bar</a></div>"));
        assertFalse(page.contains("<iframe"));
        CSSHelper css = new CSSHelper();
        // null is refused, and so is any agent containing lynx, w3m or links. ELinks matches
        // because its lowercase form, elinks, contains links.
        assertFalse(css.allowIFrame(null));
        assertFalse(css.allowIFrame("w3m/0.5"));
        assertFalse(css.allowIFrame("ELinks/0.13"));
    }

    @Test
    public void overviewListsTheRouters() throws Exception {
        String page = get("/netdb.jsp");
        assertTrue(page.contains("Known routers: 2, lease sets: 1"));
        // Shows hash AAAA with capabilities XR and version 0.9.1, linked to its own router view.
        assertTrue(page.contains("<li><a href=\"?r=AAAA\">AAAA</a> XR 0.9.1</li>"));
        assertTrue(page.contains("<a href=\"?f=1\">") && page.contains("<a href=\"?l=1\">"));
    }

    @Test
    public void fullListsEveryRouterWithItsAddresses() throws Exception {
        String page = get("/netdb.jsp?f=1");
        assertTrue(page.contains("<li>Address: NTCP 127.0.0.1 port 1000</li>"));
        assertTrue(page.contains("<li>Address: SSU 127.0.0.1 port 2000</li>"));
    }

    @Test
    public void routerShowsOneOrSaysItIsUnknown() throws Exception {
        String page = get("/netdb.jsp?r=BBBB");
        assertTrue(page.contains("<h3>Router BBBB</h3>"));
        assertTrue(page.contains("<li>Version: 0.9.2</li>"));
        // Only the requested router is rendered, so AAAA must be absent.
        assertFalse(page.contains("AAAA"));
        // The decoded value <b>ZZ is reported as unknown and is never echoed into the page.
        page = get("/netdb.jsp?r=%3Cb%3EZZ");
        assertTrue(page.contains("holds no router with that hash"));
        assertFalse(page.contains("<b>ZZ"));
    }

    @Test
    public void leaseSetsLinkTheirGateways() throws Exception {
        String page = get("/netdb.jsp?l=1");
        assertTrue(page.contains("<h3>Lease set CCCC</h3>"));
        // Gateways link into the router view, and the tunnel id comes from the lease entry.
        assertTrue(page.contains("<li>Gateway <a href=\"?r=AAAA\">AAAA</a>, tunnel 7, expires "));
    }
}
