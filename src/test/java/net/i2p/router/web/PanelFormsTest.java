/*
 * Tests the Reseed and Update forms on a router whose database starts empty. Each form is first
 * posted with a wrong nonce, which must be refused with nothing changed, then with the console
 * nonce. Every check reads the panel and page rendered in the same response as the post.
 */
package net.i2p.router.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The side panel's Reseed and Update forms, on a router that starts with an empty network database. */
public class PanelFormsTest extends ConsoleTestBase {
    @Test
    public void reseedFormFillsTheDatabaseOnlyWithTheNonce() throws Exception {
        String page = get("/netdb.jsp");
        assertTrue(page.contains("The network database is empty."));
        assertTrue(page.contains("<form action=\"/netdb.jsp\" method=\"POST\"><input type=\"hidden\" name=\"consoleNonce\" value=\"" + nonce() + "\">"));
        // The refusal shows, and the router count stays at 0.
        page = fetch("/netdb.jsp", "Mozilla/5.0", "action=reseed&consoleNonce=wrong", 200);
        assertTrue(page.contains("The request was refused; nothing was done."));
        assertTrue(page.contains("<b>Routers:</b> 0<br>"));
        page = fetch("/netdb.jsp", "Mozilla/5.0", "consoleNonce=" + nonce() + "&action=reseed", 200);
        // The panel and the overview agree in the same response, so the handler ran before either
        // was rendered.
        assertTrue(page.contains("<b>Routers:</b> 2<br>"));
        assertTrue(page.contains("<b>Lease sets:</b> 1<br>"));
        assertTrue(page.contains("Reseed stored 3 entries"));
        assertTrue(page.contains("Known routers: 2, lease sets: 1"));
    }

    @Test
    public void updateFormDownloadsTheUpdateOnlyWithTheNonce() throws Exception {
        // With no update URL set, the Update form is not rendered.
        assertFalse(get("/netdb.jsp").contains("name=\"updateNonce\""));
        Path dir = Files.createTempDirectory("router");
        Path update = Files.writeString(dir.resolve("served.zip"), "new version");
        // The URL points at the file to download, and router.dir is the directory where the
        // downloaded update.zip lands.
        router.setProperty("router.updateURL", update.toUri().toString());
        router.setProperty("router.dir", dir.resolve("router").toString());
        assertTrue(get("/netdb.jsp").contains("name=\"updateNonce\" value=\"" + nonce() + "\">"));
        String page = fetch("/netdb.jsp", "Mozilla/5.0", "action=update&updateNonce=wrong", 200);
        assertTrue(page.contains("The request was refused; nothing was done."));
        // The refused post leaves no download behind.
        assertFalse(Files.exists(dir.resolve("router/update.zip")));
        page = fetch("/netdb.jsp", "Mozilla/5.0", "action=update&updateNonce=" + nonce(), 200);
        assertTrue(page.contains("it is installed at the next restart"));
        assertEquals("new version", Files.readString(dir.resolve("router/update.zip")));
    }
}
