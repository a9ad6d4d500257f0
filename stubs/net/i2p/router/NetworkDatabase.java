// Stand-in for the router's network database: the router entries and lease sets it knows.
// Reseed lines (times relative to the reseed, so a file stays valid on any day):
//   R <hash> <capabilities> <version> <published, seconds before> <style>:<host>:<port> ...
//   L <destination hash> <gateway hash>:<tunnel id>:<expiry, seconds after> ...
package net.i2p.router;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class NetworkDatabase {
    public record Address(String style, String host, int port) {}
    public record RouterInfo(String hash, String capabilities, String version, long published, List<Address> addresses) {}
    public record Lease(String gateway, long tunnelId, long expires) {}
    public record LeaseSet(String destination, List<Lease> leases) {}

    private final Map<String, RouterInfo> _routers = new ConcurrentSkipListMap<>();
    private final Map<String, LeaseSet> _leaseSets = new ConcurrentSkipListMap<>();

    public Collection<RouterInfo> getRouters() { return _routers.values(); }

    public RouterInfo getRouter(String hash) { return _routers.get(hash); }

    public Collection<LeaseSet> getLeaseSets() { return _leaseSets.values(); }

    /** Stores the entries of a reseed read at time now; a bad line stores nothing. */
    int load(BufferedReader in, long now) throws IOException {
        Map<String, RouterInfo> routers = new TreeMap<>();
        Map<String, LeaseSet> leaseSets = new TreeMap<>();
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("R")) {
                List<Address> addresses = new ArrayList<>();
                for (int i = 5; i < f.length; i++) {
                    int a = f[i].indexOf(':'), b = f[i].lastIndexOf(':');
                    addresses.add(new Address(f[i].substring(0, a), f[i].substring(a + 1, b), Integer.parseInt(f[i].substring(b + 1))));
                }
                routers.put(f[1], new RouterInfo(f[1], f[2], f[3], now - Long.parseLong(f[4]) * 1000, addresses));
            } else if (f[0].equals("L")) {
                List<Lease> leases = new ArrayList<>();
                for (int i = 2; i < f.length; i++) {
                    String[] l = f[i].split(":");
                    leases.add(new Lease(l[0], Long.parseLong(l[1]), now + Long.parseLong(l[2]) * 1000));
                }
                leaseSets.put(f[1], new LeaseSet(f[1], leases));
            } else if (!f[0].isEmpty() && !f[0].startsWith("#")) {
                throw new IOException("unknown line: " + line);
            }
        }
        _routers.putAll(routers);
        _leaseSets.putAll(leaseSets);
        return routers.size() + leaseSets.size();
    }
}
