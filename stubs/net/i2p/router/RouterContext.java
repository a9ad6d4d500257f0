// Stand-in for the router program that hosts the console; the router itself is not rebuilt here.
// It holds the running context, its settings, network database, reseed and update download.
package net.i2p.router;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RouterContext {
    private static final List<RouterContext> _contexts = new ArrayList<>();

    private final String _id;
    private final long _started = System.currentTimeMillis();
    /** changed settings; the rest come from the system properties */
    private final Properties _settings = new Properties();
    private final NetworkDatabase _netDb = new NetworkDatabase();
    private String _lastReseed;
    private String _lastUpdate;

    private RouterContext(String id) {
        _id = id;
        if (System.getProperty("router.consoleNonce") == null)
            System.setProperty("router.consoleNonce", Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE));
    }

    /** The running contexts; the router starts on first use. */
    public static synchronized List<RouterContext> listContexts() {
        if (_contexts.isEmpty())
            _contexts.add(new RouterContext("0"));
        return _contexts;
    }

    public String getId() { return _id; }

    public long getUptime() { return System.currentTimeMillis() - _started; }

    public String getProperty(String name, String defaultValue) {
        return _settings.getProperty(name, System.getProperty(name, defaultValue));
    }

    public void setProperty(String name, String value) { _settings.setProperty(name, value); }

    public NetworkDatabase netDb() { return _netDb; }

    public String getLastReseed() { return _lastReseed; }

    public String getLastUpdate() { return _lastUpdate; }

    /** Loads the entries at the reseed URL setting. */
    public synchronized void reseed() {
        String url = getProperty("router.reseedURL", "");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
            int stored = _netDb.load(in, System.currentTimeMillis());
            _lastReseed = "Reseed stored " + stored + " entries from " + url;
        } catch (Exception e) {
            _lastReseed = "Reseed failed: " + e;
        }
    }

    /** Downloads the update URL setting's file into the router directory, to be installed at the next restart. */
    public synchronized void update() {
        String url = getProperty("router.updateURL", "");
        try (InputStream in = new URL(url).openStream()) {
            Path file = Path.of(getProperty("router.dir", System.getProperty("java.io.tmpdir")), "update.zip");
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            _lastUpdate = "Update downloaded from " + url + " to " + file + "; it is installed at the next restart";
        } catch (Exception e) {
            _lastUpdate = "Update failed: " + e;
        }
    }
}
