/*
 * Writes one of four views of the network database to the writer stored beforehand. The router
 * parameter is checked first, then an empty database, then lease, then full, with the overview as
 * the fallback. Every string taken from the database is escaped before it reaches the page.
 */
package net.i2p.router.web;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import net.i2p.router.NetworkDatabase;

/** The network database listing: the overview, every router in full, one router, or the lease sets. */
public class NetDbHelper extends HelperBase {
    /**
     * Each field holds the raw request value. Any non-empty text selects lease or full, so "0"
     * selects the full list just as "1" does. An empty router value is still looked up as a hash.
     */
    private String _full;
    private String _router;
    private String _lease;

    public void setFull(String full) { _full = full; }

    public void setRouter(String router) { _router = router; }

    public void setLease(String lease) { _lease = lease; }

    /** Writes the view that the parameters select; returns nothing for the page to print. */
    public String getNetDbSummary() throws IOException {
        // storeWriter must have run before this call, because every branch writes to _out.
        NetworkDatabase db = _context.netDb();
        // Because this branch comes first, a router lookup wins over lease and full. On an empty
        // database it still reports that the hash is unknown.
        if (_router != null) {
            NetworkDatabase.RouterInfo ri = db.getRouter(_router);
            if (ri != null)
                renderRouter(ri);
            else
                _out.write("<p>The network database holds no router with that hash.</p>\n");
        } else if (db.getRouters().isEmpty() && db.getLeaseSets().isEmpty()) {
            _out.write("<p>The network database is empty.</p>\n");
        } else if (_lease != null && !_lease.isEmpty()) {
            for (NetworkDatabase.LeaseSet ls : db.getLeaseSets()) {
                _out.write("<h3>Lease set " + escape(ls.destination()) + "</h3>\n<ul>\n");
                // Expiry and publish times print as ISO-8601 instants in UTC. Tunnel ids and ports
                // are numbers, so they need no escaping.
                for (NetworkDatabase.Lease l : ls.leases())
                    _out.write("<li>Gateway " + routerLink(l.gateway()) + ", tunnel " + l.tunnelId()
                            + ", expires " + Instant.ofEpochMilli(l.expires()) + "</li>\n");
                _out.write("</ul>\n");
            }
        } else if (_full != null && !_full.isEmpty()) {
            for (NetworkDatabase.RouterInfo ri : db.getRouters())
                renderRouter(ri);
        } else {
            _out.write("<p>Known routers: " + db.getRouters().size() + ", lease sets: " + db.getLeaseSets().size() + "</p>\n<ul>\n");
            for (NetworkDatabase.RouterInfo ri : db.getRouters())
                _out.write("<li>" + routerLink(ri.hash()) + " " + escape(ri.capabilities()) + " " + escape(ri.version()) + "</li>\n");
            _out.write("</ul>\n<p><a href=\"?f=1\">All routers in full</a> | <a href=\"?l=1\">Lease sets</a></p>\n");
        }
        return "";
    }

    private void renderRouter(NetworkDatabase.RouterInfo ri) throws IOException {
        _out.write("<h3>Router " + escape(ri.hash()) + "</h3>\n<ul>\n<li>Capabilities: " + escape(ri.capabilities())
                + "</li>\n<li>Version: " + escape(ri.version()) + "</li>\n<li>Published: " + Instant.ofEpochMilli(ri.published()) + "</li>\n");
        for (NetworkDatabase.Address a : ri.addresses())
            _out.write("<li>Address: " + escape(a.style()) + " " + escape(a.host()) + " port " + a.port() + "</li>\n");
        _out.write("</ul>\n");
    }

    private static String routerLink(String hash) {
        // URLEncoder output holds only letters, digits, a few marks, + and %XX, so it sits in the
        // quoted href as is, while the text is escaped on its own. For example, hash AAAA gives <a
        // href="?r=AAAA">AAAA</a>.
        return "<a href=\"?r=" + URLEncoder.encode(hash, StandardCharsets.UTF_8) + "\">" + escape(hash) + "</a>";
    }
}
