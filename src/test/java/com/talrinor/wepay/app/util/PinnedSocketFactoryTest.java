/*
 * Runs an HTTPS loopback server with a freshly generated key and calls
 * BankCardSignService.submitTrade against it while PayNetClient is pinned to different public
 * keys. A pin to the served key must succeed under both an RSA and an ECDHE_RSA cipher suite. A
 * pin to a second, unrelated key must end in onFailure with code -1 before any request reaches the
 * server. Both key stores live in a temporary directory that the finally block removes.
 */
package com.talrinor.wepay.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.talrinor.wepay.kuang.bind.BankCardSignService;
import com.talrinor.wepay.kuang.bind.BankCardSignServiceNetworkTest.Got;
import com.talrinor.wepay.kuang.bind.BankCardSignServiceNetworkTest.Loopback;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.TradeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PublicKey;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Job 11: the fetched certificate's key pins TLS. The JDK's TLS on both ends: its server side
 * cannot start with Robolectric's Conscrypt installed.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PinnedSocketFactoryTest {

    /** A fresh PKCS12 key store in dir holding an RSA key pair and a certificate for IP 127.0.0.1. */
    private static KeyStore keyStore(File dir, String name) throws Exception {
        File file = new File(dir, name + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A non-zero exit means no store was written, so the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, "secret".toCharArray());
        }
        return store;
    }

    @Test
    public void pinnedKeyGoesThroughAndAnotherKeyIsRefused() throws Exception {
        File dir = Files.createTempDirectory("pin").toFile();
        try {
            KeyStore served = keyStore(dir, "server");
            PublicKey other = keyStore(dir, "other").getCertificate("other").getPublicKey();
            // The SunJSSE provider is named so the server uses the JDK's TLS, as the class comment
            // requires.
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(served, "secret".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            // Port 0 lets the OS pick a free port, which origin() later reads back.
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // TLS 1.2 with RSA key exchange: the client sees the auth type "RSA"
            String[] suite = {"TLS_RSA_WITH_AES_128_GCM_SHA256"};
            // configure runs for each connection being set up, so it uses whatever suite[0] holds
            // at that moment; the array reference is final, but its element is changed below.
            https.setHttpsConfigurator(new HttpsConfigurator(context) {
                @Override
                public void configure(HttpsParameters params) {
                    // getDefaultSSLParameters returns a fresh copy, so editing it leaves the
                    // context's defaults untouched.
                    SSLParameters ssl = context.getDefaultSSLParameters();
                    ssl.setProtocols(new String[] {"TLSv1.2"});
                    ssl.setCipherSuites(suite);
                    params.setSSLParameters(ssl);
                }
            });
            try (Loopback server = new Loopback(https)) {
                // Constructing a Loopback does not call serve, so network mode and the routes are
                // set up here; close() restores the URLs when the try ends.
                server.serve();
                server.reply("/wepaysdk/start", "{\"resultCode\":0,\"resultData\":{\"processResDto\":{\"processCode\":\"inputCardAndMobile\"}}}");
                BankCardSignService service = new BankCardSignService(RuntimeEnvironment.getApplication());
                TradeInfo trade = new TradeInfo();
                trade.tradeNum = "T1";

                // Pins the served certificate's public key in its standard encoded form.
                PayNetClient.setSslCertificate(served.getCertificate("server").getPublicKey().getEncoded());
                Got<BindCardResult> pinned = new Got<>();
                service.submitTrade(trade, pinned);
                assertEquals(Integer.valueOf(0), pinned.await().code);
                assertEquals("inputCardAndMobile", pinned.data.processResDto.processCode);

                // ECDHE key exchange, as most servers choose: the auth type "ECDHE_RSA"; a new
                // factory makes a new connection.
                suite[0] = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
                PayNetClient.setSslCertificate(served.getCertificate("server").getPublicKey().getEncoded());
                Got<BindCardResult> ecdhe = new Got<>();
                service.submitTrade(trade, ecdhe);
                assertEquals(Integer.valueOf(0), ecdhe.await().code);

                PayNetClient.setSslCertificate(other.getEncoded());
                Got<BindCardResult> refused = new Got<>();
                service.submitTrade(trade, refused);
                // The handshake against the wrong key fails, and that reaches the handler as
                // onFailure with -1 and some message.
                assertEquals(Integer.valueOf(-1), refused.await().code);
                assertNotNull(refused.message);
                // Only the two pinned calls were answered; the refused call never got past TLS to
                // the handler.
                assertEquals(2, server.hits("/wepaysdk/start"));
            }
        } finally {
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }
}
