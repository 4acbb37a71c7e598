/*
 * Tests BankCardSignService in network mode against a JDK HttpServer on loopback. Each test sets
 * canned JSON replies per path, makes a service call, waits for its handler through Got.await, and
 * checks the callback values, the paths hit and the request bodies. Loopback points AppEnvironment
 * at the server and re-registers the StartParam, PayPwdConfirmParam and SdkInfoParam actions at
 * its origin. route is also used alone to aim actions at a closed port. Loopback, Got and route
 * are public so the pinning test can reuse them.
 */
package com.talrinor.wepay.kuang.bind;

import static com.talrinor.wepay.example.HostRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import com.talrinor.maframe.ResultHandler;
import com.talrinor.network.protocol.CPProtocolAction;
import com.talrinor.network.protocol.CPProtocolGroup;
import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.R;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.kuang.model.BankCardHolder;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.CertificateInfo;
import com.talrinor.wepay.kuang.model.PayResponse;
import com.talrinor.wepay.kuang.request.PayPwdConfirmParam;
import com.talrinor.wepay.kuang.request.SdkInfoParam;
import com.talrinor.wepay.kuang.request.StartParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talrinor.app.server.util.Des3Util;

/** Job 11: network mode, the requests and replies of BankCardSignService over loopback HTTP. */
@RunWith(RobolectricTestRunner.class)
public class BankCardSignServiceNetworkTest {

    /**
     * A JDK HttpServer on 127.0.0.1 that answers each path with the reply set for it (404 for
     * others), keeping the paths hit and the last body per path. serve() (open() calls it) puts
     * the SDK in network mode with baseUrl here and basicUrl at /basic; close() restores them.
     */
    public static final class Loopback implements AutoCloseable {
        /**
         * Read at construction, before serve changes them, so close can put back the URLs that
         * were in force before this server.
         */
        private final String baseUrl = AppEnvironment.baseUrl;
        private final String basicUrl = AppEnvironment.basicUrl;
        public final HttpServer server;
        /**
         * Concurrent maps and a copy-on-write list, because the handler writes from the server's
         * thread while the test reads.
         */
        public final Map<String, byte[]> replies = new ConcurrentHashMap<>();
        public final Map<String, String> bodies = new ConcurrentHashMap<>();
        /**
         * Every request path in arrival order, repeats included; hits counts from this list, and
         * tests compare it whole.
         */
        public final List<String> paths = new CopyOnWriteArrayList<>();

        public Loopback(HttpServer server) {
            this.server = server;
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                paths.add(path);
                try (InputStream in = exchange.getRequestBody()) {
                    // Only the last body per path is kept; a later request to the same path
                    // replaces it.
                    bodies.put(path, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                byte[] reply = replies.get(path);
                // A length of -1 tells HttpServer there is no body, which the 404 uses; a 200
                // declares the exact reply length.
                exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (reply != null) {
                        out.write(reply);
                    }
                }
            });
            server.start();
        }

        public static Loopback open() throws IOException {
            // Plain HTTP on a free port that the OS picks.
            Loopback loopback = new Loopback(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
            loopback.serve();
            return loopback;
        }

        public String origin() {
            // The scheme follows the server's type, so an HttpsServer passed in by the pinning
            // test gives an https origin.
            return (server instanceof HttpsServer ? "https" : "http")
                    + "://127.0.0.1:" + server.getAddress().getPort();
        }

        /**
         * Replaces any earlier reply for the path, which lets one test swap a good reply for a
         * broken one.
         */
        public void reply(String path, String body) {
            replies.put(path, body.getBytes(StandardCharsets.UTF_8));
        }

        public int hits(String path) {
            return Collections.frequency(paths, path);
        }

        /** Network mode against this server. The registry's actions, if loaded before, follow. */
        public void serve() {
            AppEnvironment.initEnvironment(RuntimeEnvironment.getApplication());
            AppEnvironment.testMode = false;
            AppEnvironment.baseUrl = origin();
            AppEnvironment.basicUrl = origin() + "/basic";
            new BankCardSignService(RuntimeEnvironment.getApplication());
            // Routes are re-registered on every serve, so routes a test aimed elsewhere, as
            // replyEnvelopeBranches does with a closed port, are reset for the next test's server.
            route(origin(), StartParam.class, PayPwdConfirmParam.class, SdkInfoParam.class);
        }

        @Override
        public void close() {
            server.stop(0);
            // Leaves testMode false and puts back the two URLs read at construction.
            AppEnvironment.testMode = false;
            AppEnvironment.baseUrl = baseUrl;
            AppEnvironment.basicUrl = basicUrl;
        }
    }

    /** Re-registers the actions of these params at origin, each keeping its path. */
    @SafeVarargs
    public static void route(String origin, Class<? extends RequestParam>... params) {
        for (Class<? extends RequestParam> param : params) {
            // Reads the action registered now, then registers a replacement with the same response
            // class.
            CPProtocolAction action = new CPProtocolGroup().getAction(param);
            try {
                CPProtocolGroup.addAction(param, new CPProtocolAction(origin + new URL(action.getUrl()).getFile(),
                        action.getResponseClass()));
            } catch (IOException e) {
                // MalformedURLException is an IOException, so a stored URL that can't be parsed
                // fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /** Records what a request's handler was told. */
    public static final class Got<T> extends ResultHandler<T> {
        public T data;
        public Integer code;
        public String message;
        public boolean done;

        @Override
        protected void onSuccess(T data, String message) {
            this.data = data;
            // Success is recorded as code 0, so tests can check code alone for both outcomes.
            this.code = 0;
            this.message = message;
        }

        @Override
        protected void onFailure(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        protected void onFinish() {
            // await polls for this flag rather than for data or code.
            done = true;
        }

        public Got<T> await() {
            // Waits through HostRun.settle with a limit of 20000, then asserts, so a handler that
            // never finishes fails the test instead of passing silently.
            settle(() -> done, 20000);
            assertTrue("handler finished", done);
            return this;
        }
    }

    private static final String START = "/wepaysdk/start";
    private static final String PAY_PWD = "/wepaysdk/payByPayPwdConfirm";
    /**
     * Under /basic because serve sets basicUrl to the origin plus /basic.
     */
    private static final String CERT = "/basic/getWepayCertificate";

    private final Context app = RuntimeEnvironment.getApplication();
    private Loopback server;
    private BankCardSignService service;

    @Before
    public void setUp() throws IOException {
        // A new server on a new free port for every test, so replies and recorded paths don't
        // carry over.
        server = Loopback.open();
        service = new BankCardSignService(app);
    }

    @After
    public void tearDown() {
        server.close();
    }

    static TradeInfo trade() {
        TradeInfo info = new TradeInfo();
        info.merchantSign = "sign";
        info.merchantNum = "110000001";
        info.tradeNum = "T1";
        // Only the fields these calls need; the pay request's merchantTradeNum is checked against
        // the tradeNum T1 set here.
        info.tradeAmount = 100;
        return info;
    }

    private Got<PayResponse> payByPwd(BankCardInfo card) {
        BankCardHolder holder = new BankCardHolder();
        holder.payPwd = "135790";
        Got<PayResponse> got = new Got<>();
        // Only the mobile, the card, the holder with its pay password, the trade and the handler
        // are given; the other three arguments are null.
        service.verifyBindCode("13800000000", card, null, null, null, holder, trade(), got);
        return got.await();
    }

    private Got<BindCardResult> start() {
        Got<BindCardResult> got = new Got<>();
        service.submitTrade(trade(), got);
        return got.await();
    }

    private Got<CertificateInfo> certificate() {
        Got<CertificateInfo> got = new Got<>();
        service.fetchSdkCertificate("md5", got);
        return got.await();
    }

    @Test
    public void tradeStartAndPayGoOverHttpAndTheirRepliesReachOnSuccess() {
        server.reply(START, "{\"resultCode\":0,\"resultMsg\":\"\",\"resultData\":{\"processResDto\":"
                + "{\"processCode\":\"selectBankCard\"},\"userBindBankCardResDtoList\":[{\"bankCardId\":\"0\","
                + "\"bankCardNum4\":\"9239\",\"bankCardSource\":\"WY\"}]}}");
        server.reply(PAY_PWD, "{\"resultCode\":0,\"resultData\":{\"processResDto\":{\"processCode\":\"paySuccess\"}}}");

        Got<BindCardResult> start = start();
        assertEquals(Integer.valueOf(0), start.code);
        assertEquals("selectBankCard", start.data.processResDto.processCode);
        // The card parsed from the start reply is the one handed to the password payment.
        BankCardInfo card = start.data.userBindBankCardResDtoList.get(0);
        assertEquals("9239", card.bankCardNum4);

        Got<PayResponse> pay = payByPwd(card);
        assertTrue(pay.data.isPaySuccess());
        // Exactly these two requests, in this order, so no extra call went out.
        assertEquals(List.of(START, PAY_PWD), server.paths);
    }

    @Test
    public void replyEnvelopeBranches() throws IOException {
        // Another code: onFailure with the server's resultMsg, on the typed and the raw certificate call
        server.reply(START, "{\"resultCode\":3,\"resultMsg\":\"商户签名错误\",\"resultData\":null}");
        Got<BindCardResult> start = start();
        assertEquals(Integer.valueOf(3), start.code);
        assertEquals("商户签名错误", start.message);
        assertNull(start.data);
        server.reply(CERT, "{\"resultCode\":5,\"resultMsg\":\"证书已停用\",\"resultData\":\"\"}");
        // The certificate call also passes on the server's resultMsg when the code is non-zero.
        assertEquals("证书已停用", certificate().message);

        // A broken body: a failure with the error's text; the certificate gets the network error text
        String network = app.getString(R.string.wepay_error_network);
        // With non-JSON text, submitTrade fails with -1 and a non-empty message, while the
        // certificate call reports the app's network error string instead.
        server.reply(START, "<html>busy</html>");
        start = start();
        assertEquals(Integer.valueOf(-1), start.code);
        assertTrue(start.message.length() > 0);
        server.reply(CERT, "<html>busy</html>");
        assertEquals(network, certificate().message);

        // A refused connection: the same
        int closed;
        // Binds a free loopback port and closes it at once, which leaves a port where connections
        // are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        // Only the start and certificate actions are moved; serve in the next test's setUp routes
        // them back.
        route("http://127.0.0.1:" + closed, StartParam.class, SdkInfoParam.class);
        start = start();
        assertEquals(Integer.valueOf(-1), start.code);
        assertTrue(start.message.length() > 0);
        assertEquals(network, certificate().message);
    }

    @Test
    public void requestBodyIs3desOfTheParamSignedInOneRsaBlock() {
        BankCardInfo card = new BankCardInfo();
        card.bankCardId = "0";
        payByPwd(card);
        JsonObject body = JsonParser.parseString(server.bodies.get(PAY_PWD)).getAsJsonObject();
        assertEquals("android", body.get("sdkClientName").getAsString());
        // 128 bytes after Base64 decoding is one RSA block of a 1024-bit key.
        assertEquals(128, Base64.getMimeDecoder().decode(body.get("sdkInternalSign").getAsString()).length);

        // data is hex text encrypted with 3DES under Des3Util.DEFAULT_KEY; decrypting it gives the
        // param's JSON.
        JsonObject param = JsonParser.parseString(
                Des3Util.decrypt4HexString(Des3Util.DEFAULT_KEY, body.get("data").getAsString())).getAsJsonObject();
        assertEquals("T1", param.get("merchantTradeNum").getAsString());
        assertEquals("0", param.get("uiBankCardId").getAsString());
        // The pay password went RSA-encrypted once by the param's onEncrypt
        String pwd = param.get("uiPwd").getAsString();
        assertNotEquals("135790", pwd);
        assertEquals(128, Base64.getMimeDecoder().decode(pwd).length);

        // The certificate request goes to basicUrl as the SdkInfoParam itself
        certificate();
        JsonObject info = JsonParser.parseString(server.bodies.get(CERT)).getAsJsonObject();
        // The body reads as plain JSON, so it is neither wrapped nor encrypted.
        assertEquals("md5", info.get("sdkCertificateMD5").getAsString());
    }
}
