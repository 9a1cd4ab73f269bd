// Stand-in for the camera cloud servers. The app's cloud (sign-in, REST API, playback, push
// registration, firmware check, ads, serial lookup, connectivity probe) can't be had here, so this
// small replacement serves the same calls over HTTPS on this machine, from its own state
// (CloudState) and nothing canned. Host names fixed in the app reach it through stubs/cloud/hosts
// (-Djdk.net.hosts.file) and trust its certificate through stubs/cloud/truststore.p12.
package cloudstub;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the replacement cloud once per JVM on 127.0.0.1: 443 (fixed https hosts), 7380 (push
 * server), 8080 (playback host) and 8443 (the app domain, DOMAIN). Ports and key store can be
 * changed with -Dcloudstub.ports=... and -Dcloudstub.keystore=....
 */
public final class CloudServer {
    /** The domain tests store under "PelnoZa"/"PelnozaDomain". */
    public static final String DOMAIN = "https://localhost:8443";
    private static final String KEY = "cloudstub.servers";
    private static CloudState state;

    private CloudServer() {}

    /**
     * Starts the servers if no one has in this JVM, and returns the state they serve. A second
     * class loader (another Robolectric sandbox) takes the running servers over with its own state.
     */
    public static synchronized CloudState start() {
        if (state != null) return state;
        CloudState s = new CloudState();
        Object running = System.getProperties().get(KEY);
        try {
            List<HttpServer> servers = new ArrayList<>();
            if (running instanceof List) {
                for (Object o : (List<?>) running) servers.add((HttpServer) o);
                for (HttpServer server : servers) server.removeContext("/");
            } else {
                SSLContext tls = tls();
                // The ports may still be held for a moment by the test JVM that ran before this one.
                for (int attempt = 0; servers.isEmpty(); attempt++) {
                    try {
                        for (String port : System.getProperty("cloudstub.ports", "443,7380,8080,8443").split(",")) {
                            HttpsServer server = HttpsServer.create(
                                    new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port.trim())), 50);
                            server.setHttpsConfigurator(new HttpsConfigurator(tls));
                            servers.add(server);
                        }
                    } catch (BindException e) {
                        for (HttpServer server : servers) server.stop(0);
                        servers.clear();
                        if (attempt == 60) throw e;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException i) {
                            throw e;
                        }
                    }
                }
                System.getProperties().put(KEY, servers);
                for (HttpServer server : servers) server.start();
            }
            for (HttpServer server : servers) server.createContext("/", new CloudApi(s));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("replacement cloud did not start", e);
        }
        state = s;
        return s;
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("cloudstub.keystore", "stubs/cloud/server.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        // The first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's own
        // TLS then fails to start.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /**
     * Runs the replacement on its own. Arguments: accounts as email:password, and OAuth clients
     * as client=id:secret (the app's refresh sends its client id and secret).
     */
    public static void main(String[] args) {
        CloudState s = start();
        for (String arg : args) {
            String[] kv = arg.startsWith("client=") ? arg.substring(7).split(":", 2) : arg.split(":", 2);
            if (kv.length != 2) throw new IllegalArgumentException("expected email:password or client=id:secret: " + arg);
            if (arg.startsWith("client=")) s.addClient(kv[0], kv[1]);
            else s.addAccount(kv[0], kv[1]);
        }
        System.out.println("Replacement cloud serving " + DOMAIN + " and the app's fixed hosts; Ctrl-C stops it.");
    }
}
