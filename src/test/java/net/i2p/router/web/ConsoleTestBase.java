/*
 * Starts one embedded Jetty per test class on a free loopback port, serving the web app from its
 * source directory. Subclasses get helpers that fetch a page with a chosen User-Agent, an optional
 * form body and an expected status. The tests work on the first router context, and the reseed
 * source is set before the server starts.
 */
package net.i2p.router.web;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.i2p.router.RouterContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Runs the web app in an embedded Jetty, as the console is served, and requests its pages over HTTP. */
public abstract class ConsoleTestBase {
    static Server server;
    static String base;
    static RouterContext router;

    @BeforeClass
    public static void start() throws Exception {
        // This is set before the server starts, so every reseed in the class reads the test's
        // resource file.
        System.setProperty("router.reseedURL", ConsoleTestBase.class.getResource("/reseed.txt").toString());
        router = RouterContext.listContexts().get(0);
        // Port 0 lets the system pick a free port, and the real port is read back after start to
        // build base.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    static String nonce() {
        return System.getProperty("router.consoleNonce");
    }

    /** The body of a GET (post null) or form POST, after checking the status. */
    static String fetch(String path, String userAgent, String post, int status) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestProperty("User-Agent", userAgent);
        if (post != null) {
            // setDoOutput turns the request into a POST. The body is sent as given, so callers
            // must encode it themselves.
            c.setDoOutput(true);
            c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, status, c.getResponseCode());
        // HttpURLConnection throws from getInputStream for status 400 and up, so those bodies are
        // read from the error stream.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String get(String path) throws IOException {
        return fetch(path, "Mozilla/5.0", null, 200);
    }
}
