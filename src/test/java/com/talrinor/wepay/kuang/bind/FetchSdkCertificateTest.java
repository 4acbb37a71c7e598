/*
 * Drives a real certificate fetch over HTTP and checks how each bad reply fails the payment start.
 * A local HttpServer answers /getWepayCertificate with whatever string the reply field holds and
 * records each request body in bodies. The test turns test mode off and points
 * AppEnvironment.basicUrl and the SdkInfoParam action at that server. It then calls startWith once
 * per bad reply; each call launches the host, follows it into WePayActivity, waits for it to
 * finish and reads the toast it leaves. Requests arrive in call order, so bodies.get(n) is the
 * body of the n-th start, and the finally block puts every changed global back.
 */
package com.talrinor.wepay.kuang.bind;

import static com.talrinor.wepay.example.HostRun.follow;
import static com.talrinor.wepay.example.HostRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talrinor.network.protocol.CPProtocolAction;
import com.talrinor.network.protocol.CPProtocolGroup;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.app.SessionUtil;
import com.talrinor.wepay.app.util.PayNetClient;
import com.talrinor.wepay.example.HostActivity;
import com.talrinor.wepay.kuang.model.CertificateData;
import com.talrinor.wepay.kuang.request.SdkInfoParam;
import com.talrinor.wepay.kuang.request.WepayActionRegistry;
import com.talrinor.wepay.kuang.ui.WePayActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import talrinor.app.server.util.Md5Util;

/** Network mode: each bad certificate reply fails the start with its message. */
@RunWith(RobolectricTestRunner.class)
public class FetchSdkCertificateTest {
    /**
     * Written by the server's handler thread and read by the test thread, hence the synchronized
     * list; it gets one entry per start, in call order.
     */
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because the test thread sets it in startWith and the server's handler thread reads
     * it when the request comes in.
     */
    private volatile String reply;

    /** Starts a payment against the local server answering reply; returns the toast it ends with. */
    private String startWith(String reply) {
        this.reply = reply;
        WePayActivity pay = follow(Robolectric.setupActivity(HostActivity.class));
        // Waits up to 30 seconds for the failed start to close the activity; the assertTrue after
        // it fails the test if the wait ran out instead.
        settle(pay::isFinishing, 30000);
        assertTrue(pay.isFinishing());
        // The message sits in the R.id.txt_tip view of the toast's own layout, so it is read from
        // there rather than from a plain toast text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_tip))
                .getText().toString();
    }

    @Test
    public void eachBadReplyFailsTheStartWithItsMessage() throws Exception {
        // Port 0 lets the system pick a free port, read back later through server.getAddress();
        // the second 0 asks for the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getWepayCertificate", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count, not the character count; the Chinese messages
            // take several bytes per character in UTF-8.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Saved together with testMode so the finally block can restore both after the test.
        String basicUrl = AppEnvironment.basicUrl;
        boolean testMode = AppEnvironment.testMode;
        // Test mode off makes the start go over the network to the local server, the path this
        // test exists to cover.
        System.setProperty("wepay.testMode", "false");
        PayNetClient.addProtocol(new WepayActionRegistry());
        AppEnvironment.basicUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // The action takes its URL as a finished string when it is built, so it is registered
        // again here against the local server's port.
        CPProtocolGroup.addAction(SdkInfoParam.class, new CPProtocolAction(
                AppEnvironment.basicUrl + "/getWepayCertificate", CertificateData.class));
        try {
            // ok opens a success envelope with code 0; each use appends a resultData object and
            // the closing brace.
            String ok = "{\"resultCode\":0,\"resultMsg\":\"\",\"resultData\":";
            assertEquals("证书服务维护中",
                    startWith("{\"resultCode\":7,\"resultMsg\":\"证书服务维护中\",\"resultData\":\"\"}"));
            // Nothing has been stored yet, so the first request carries no certificate digest.
            assertFalse(bodies.get(0).contains("sdkCertificateMD5"));
            assertEquals("证书密钥为空", startWith(ok + "{\"certificateData\":\"00\"}}"));
            assertEquals("证书数据为空", startWith(ok + "{\"desKey\":\"AAAA\"}}"));
            // A well-formed base64 value of 128 bytes that was not made with the SDK's key, so
            // decrypting it fails and the start ends with the decrypt message.
            String notOurKey = Base64.encodeToString(new byte[128], Base64.NO_WRAP).replace('A', 'B');
            assertEquals("证书密钥解密失败",
                    startWith(ok + "{\"desKey\":\"" + notOurKey + "\",\"certificateData\":\"00\"}}"));
            // Stored before the fifth start, so that start's request must carry the digest of this
            // certificate.
            SessionUtil.saveCertificate("stored certificate");
            // A body that is not JSON ends the start with the generic network message.
            assertEquals("网络异常，请稍后重试", startWith("<html>busy</html>"));
            // bodies.get(4) is the fifth request, the one sent after saveCertificate; its digest
            // is Md5Util.md5Lower32 over the stored text with an empty string on either side.
            assertTrue(bodies.get(4).contains(
                    "\"sdkCertificateMD5\":\"" + Md5Util.md5Lower32("", "stored certificate", "") + "\""));
        } finally {
            System.clearProperty("wepay.testMode");
            AppEnvironment.testMode = testMode;
            AppEnvironment.basicUrl = basicUrl;
            // Registers the action again at the original URL, undoing the redirect made before the
            // try block.
            CPProtocolGroup.addAction(SdkInfoParam.class,
                    new CPProtocolAction(basicUrl + "/getWepayCertificate", CertificateData.class));
            server.stop(0);
        }
    }
}
