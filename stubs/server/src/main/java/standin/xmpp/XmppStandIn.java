// Stand-in for the app's chat server im.chat-service.example:5222 (not reachable here): an embedded
// Apache Vysper 0.7 XMPP server sharing the REST stand-in's users, with the app's custom IQs and the
// fixes Vysper needs for this client (TLS 1.2 only, serial stanza processing, stream close, ext-info ns).
//
// Certificate files (self-signed, CN=im.chat-service.example; SAN DNS: the chat host and the photo/media
// hosts, which standin.StandInServers serves over HTTPS with the same key), made with keytool:
//   keytool -genkeypair -alias im.chat-service.example -keyalg RSA -keysize 2048 -validity 36500 \
//     -dname "CN=im.chat-service.example" \
//     -ext "SAN=DNS:im.chat-service.example,DNS:cdn.photos.example,DNS:media.example" \
//     -keystore stubs/server/xmpp-server.jks -storetype JKS -storepass changeit -keypass changeit
//   keytool -exportcert -alias im.chat-service.example -keystore stubs/server/xmpp-server.jks \
//     -storepass changeit -rfc -file server.crt
//   keytool -importcert -noprompt -alias im.chat-service.example -file server.crt \
//     -keystore stubs/server/truststore.jks -storetype JKS -storepass changeit
// The client JVM reads the JKS trust store without a password (-Djavax.net.ssl.trustStore=stubs/server/truststore.jks).
package standin.xmpp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;

public final class XmppStandIn {
    public static final String DOMAIN = "im.chat-service.example";
    static final String KEYSTORE_PASSWORD = "changeit";

    static {
        // Vysper logs every stanza and session at INFO; keep slf4j-simple at WARN unless asked.
        if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null) {
            System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        }
    }

    private static XMPPServer server;
    private static final List<ExecutorService> executors = new ArrayList<>();

    private XmppStandIn() {
    }

    /** Listens on 127.0.0.1:5222 (or -Dstandin.xmpp.port); the keystore is -Dstandin.xmpp.keystore. */
    public static synchronized void start(UserDirectory dir) throws Exception {
        if (server != null) return;
        File keystore = new File(System.getProperty("standin.xmpp.keystore", "stubs/server/xmpp-server.jks"));
        int port = Integer.getInteger("standin.xmpp.port", 5222);
        // The messages routed since start, for history, last messages and unread marks.
        ChatArchive archive = new ChatArchive();

        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        storage.add(new DirectoryAccounts(dir));
        storage.add(new MemoryRosterManager());
        storage.add(new ChatArchive.OfflineStore());

        XMPPServer s = new XMPPServer(DOMAIN);
        s.addEndpoint(new LoopbackEndpoint("127.0.0.1", port));
        s.setStorageProviderRegistry(storage);
        s.setTLSCertificateInfo(keystore, KEYSTORE_PASSWORD);
        s.start();
        server = s;
        DefaultServerRuntimeContext ctx = (DefaultServerRuntimeContext) s.getServerRuntimeContext();
        // Fix 1: MINA 2.0.2 stalls STARTTLS under TLS 1.3, so the server speaks TLS 1.2 only.
        SSLContext tls12 = tls12Context(keystore);
        ctx.setTlsContextFactory(() -> tls12);
        // Fix 3: one thread each for stanza handling and relaying keeps every sender's order.
        serialize(ctx.getStanzaProcessor(), QueuedStanzaProcessor.class);
        Field relay = StanzaRelayBroker.class.getDeclaredField("internalRelay");
        relay.setAccessible(true);
        serialize(relay.get(ctx.getStanzaRelay()), DeliveringInternalInboundStanzaRelay.class);
        // Modules can only be added after start().
        s.addModule(new XmppPingModule());
        s.addModule(new DefaultModule() {
            @Override
            public String getName() {
                return "chat-standin";
            }

            @Override
            public String getVersion() {
                return "1";
            }

            @Override
            protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries) {
                ChatIQHandler iq = new ChatIQHandler(archive, dir);
                dictionaries.add(new NamespaceHandlerDictionary(ChatIQHandler.NS_ARCHIVE, iq));
                dictionaries.add(new NamespaceHandlerDictionary(ChatIQHandler.NS_FRIENDSHIP, iq));
                dictionaries.add(new DefaultHandlerDictionary(new RecordingMessageHandler(archive, dir)));
            }
        });
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop();
        for (ExecutorService e : executors) e.shutdownNow();
        executors.clear();
        server = null;
    }

    /** Runs the task after the stanzas already read have been handled. */
    static void inTurn(Runnable task) {
        ExecutorService stanzas;
        synchronized (XmppStandIn.class) {
            stanzas = executors.isEmpty() ? null : executors.get(0);
        }
        try {
            stanzas.execute(task);
        } catch (NullPointerException | RejectedExecutionException e) {
            task.run(); // not started yet, or stopping
        }
    }

    private static void serialize(Object target, Class<?> owner) throws Exception {
        Field f = owner.getDeclaredField("executor");
        f.setAccessible(true);
        ((ExecutorService) f.get(target)).shutdown();
        ExecutorService single = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "xmpp-standin-" + owner.getSimpleName());
            t.setDaemon(true);
            return t;
        });
        executors.add(single);
        f.set(target, single);
    }

    /**
     * An SSLContext whose engines speak TLSv1.2 only. Robolectric (ConscryptMode ON, its default)
     * puts Conscrypt first among the JVM's security providers; SunJSSE then fails to initialise
     * (Conscrypt's EC parameters reject the binary curves of its NamedGroup table). So the server
     * uses Conscrypt when it is installed, else SunJSSE, whose engine classes are initialised here
     * at once, before a later test can install Conscrypt.
     */
    private static SSLContext tls12Context(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext base = SSLContext.getInstance("TLSv1.2",
                Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
        base.init(kmf.getKeyManagers(), null, new SecureRandom());
        base.createSSLEngine();
        SSLContextSpi spi = new SSLContextSpi() {
            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) {
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return base.getSocketFactory();
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return base.getServerSocketFactory();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                SSLEngine e = base.createSSLEngine();
                e.setEnabledProtocols(new String[] {"TLSv1.2"});
                return e;
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                SSLEngine e = base.createSSLEngine(host, port);
                e.setEnabledProtocols(new String[] {"TLSv1.2"});
                return e;
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return base.getServerSessionContext();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return base.getClientSessionContext();
            }
        };
        return new SSLContext(spi, base.getProvider(), "TLSv1.2") { };
    }

    /** SASL PLAIN against the "im" passwords of the REST stand-in's users. */
    private static final class DirectoryAccounts implements UserAuthorization, AccountManagement {
        private final UserDirectory dir;

        DirectoryAccounts(UserDirectory dir) {
            this.dir = dir;
        }

        @Override
        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            String expected = dir.imPassword(jid.getNode());
            return expected != null && expected.equals(password);
        }

        @Override
        public boolean verifyCredentials(String username, String password, Object credentials) {
            return verifyCredentials(EntityImpl.parseUnchecked(username), password, credentials);
        }

        @Override
        public boolean verifyAccountExists(Entity jid) {
            return jid.getNode() != null && dir.imPassword(jid.getNode()) != null;
        }

        @Override
        public void addUser(Entity username, String password) {
            // Unlike Vysper's in-memory account store, which saves new users, this refuses any
            // user or password change.
            throw new UnsupportedOperationException("users are made by the REST stand-in");
        }

        @Override
        public void changePassword(Entity username, String password) {
            throw new UnsupportedOperationException("users are made by the REST stand-in");
        }
    }
}
