// Stand-in for the NBS/cloud server that the app's NBS side reaches at the address of its server
// setting (VMSAppContext.appGetServerConfig().httpsUrl, "https://<address>:<port>"): an HTTPS
// server on 127.0.0.1 (okhttp's MockWebServer, whose dispatcher NbsApi computes every answer from
// NbsState), with the audio WebSocket of the same address. The app builds https:// and wss:// URLs
// and its clients trust only the platform's trusted certificates, so the server makes its own
// certificate authority (one per JVM) and certificate (okhttp-tls) at start and writes them as a PEM file
// (caCertificate(), for curl --cacert) and as a trust store holding the platform's trusted
// certificates plus its own (trustStore(), password "changeit"); a JVM that runs the app trusts the
// server once it uses that trust store (trustInThisJvm(), or -Djavax.net.ssl.trustStore=...).
//
// In process:  StandInServer server = StandInServer.start(0, Paths.get("stubs/server/data.json"));
//              server.url(); server.port(); server.close();
// As a program: java -cp <test class path> stubs.server.StandInServer [port] [data file]
package stubs.server;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandInServer implements Closeable {

    public static final String HOST = "127.0.0.1";
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data.json");
    public static final String TRUST_STORE_PASSWORD = "changeit";

    private static final String[] TRUST_PROPERTIES = {
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"};

    private static HeldCertificate authority;

    private final MockWebServer server;
    private final NbsState state;
    private final Path tlsDir;
    private final Path caCertificate;
    private final Path trustStore;
    private String[] replacedTrustProperties;

    private StandInServer(MockWebServer server, NbsState state, Path tlsDir, Path caCertificate, Path trustStore) {
        this.server = server;
        this.state = state;
        this.tlsDir = tlsDir;
        this.caCertificate = caCertificate;
        this.trustStore = trustStore;
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port the port, or 0 for a free one
     * @param data the data file its state starts from; null for stubs/server/data.json
     */
    public static StandInServer start(int port, Path data) throws IOException {
        Path dataFile = (data == null ? DEFAULT_DATA : data).toAbsolutePath().normalize();
        NbsState state = NbsState.load(dataFile);

        HeldCertificate root = certificateAuthority();
        HeldCertificate serverCertificate = new HeldCertificate.Builder()
                .commonName(HOST)
                .addSubjectAlternativeName(HOST)
                .addSubjectAlternativeName("localhost")
                .signedBy(root)
                .build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(serverCertificate, root.certificate())
                .build();

        Path tlsDir = Files.createTempDirectory("nbs-stand-in-server");
        Path caFile = tlsDir.resolve("ca.pem");
        Files.write(caFile, root.certificatePem().getBytes(StandardCharsets.UTF_8));
        Path trustFile = tlsDir.resolve("truststore.p12");
        writeTrustStore(trustFile, root.certificate());

        NbsApi api = new NbsApi(state, HOST, dataFile.getParent().resolve("appdown"));
        MockWebServer server = new MockWebServer();
        server.setDispatcher(api);
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        // the audio WebSocket needs HTTP/1.1; the app's calls use it too
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.start(InetAddress.getByName(HOST), port);
        api.setAudioPort(server.getPort());
        return new StandInServer(server, state, tlsDir, caFile, trustFile);
    }

    /**
     * One certificate authority per JVM: an HTTPS client the app built while an earlier server ran
     * (its OkHttp client is a singleton) still trusts the servers started later in the same JVM.
     */
    private static synchronized HeldCertificate certificateAuthority() {
        if (authority == null) {
            authority = new HeldCertificate.Builder()
                    .certificateAuthority(0)
                    .commonName("NBS stand-in server CA")
                    .build();
        }
        return authority;
    }

    /** The platform's trusted certificates and this server's CA, in one PKCS12 store. */
    private static void writeTrustStore(Path file, X509Certificate ca) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            int n = 0;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    for (X509Certificate c : ((X509TrustManager) tm).getAcceptedIssuers()) {
                        store.setCertificateEntry("platform-" + n++, c);
                    }
                }
            }
            store.setCertificateEntry("nbs-stand-in-server-ca", ca);
            try (OutputStream out = Files.newOutputStream(file)) {
                store.store(out, TRUST_STORE_PASSWORD.toCharArray());
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot write the trust store", e);
        }
    }

    /** "https://127.0.0.1:<port>", the value the app's server setting makes (address and port). */
    public String url() {
        return "https://" + HOST + ":" + server.getPort();
    }

    public String host() {
        return HOST;
    }

    public int port() {
        return server.getPort();
    }

    /** PEM file of the certificate authority that signed the server's certificate. */
    public Path caCertificate() {
        return caCertificate;
    }

    /** PKCS12 trust store (password "changeit"): the platform's trusted certificates and this CA. */
    public Path trustStore() {
        return trustStore;
    }

    /**
     * Points this JVM's default trust store at trustStore(), so that clients built afterwards with
     * the platform's trust (the app's OkHttp clients) accept this server. close() restores the
     * earlier settings.
     */
    public synchronized void trustInThisJvm() {
        if (replacedTrustProperties == null) {
            replacedTrustProperties = new String[TRUST_PROPERTIES.length];
            for (int i = 0; i < TRUST_PROPERTIES.length; i++) {
                replacedTrustProperties[i] = System.getProperty(TRUST_PROPERTIES[i]);
            }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
    }

    /** The whole state as JSON (devices with their computed states, tasks, received audio). */
    public String stateJson() {
        synchronized (state) {
            return state.snapshot().toString();
        }
    }

    @Override
    public synchronized void close() throws IOException {
        server.shutdown();
        if (replacedTrustProperties != null) {
            for (int i = 0; i < TRUST_PROPERTIES.length; i++) {
                if (replacedTrustProperties[i] == null) {
                    System.clearProperty(TRUST_PROPERTIES[i]);
                } else {
                    System.setProperty(TRUST_PROPERTIES[i], replacedTrustProperties[i]);
                }
            }
            replacedTrustProperties = null;
        }
        try (Stream<Path> files = Files.walk(tlsDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** java ... stubs.server.StandInServer [port] [data file]: runs until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA;
        StandInServer server = start(port, data);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.close();
            } catch (IOException ignored) {
                // stopping anyway
            }
            stopped.countDown();
        }));
        System.out.println("NBS stand-in server: " + server.url() + " (data " + data + ")");
        System.out.println("address " + server.host() + ", port " + server.port());
        System.out.println("CA certificate (curl --cacert): " + server.caCertificate());
        System.out.println("trust store (-Djavax.net.ssl.trustStore=..., password " + TRUST_STORE_PASSWORD + "): "
                + server.trustStore());
        System.out.flush();
        stopped.await();
    }
}
