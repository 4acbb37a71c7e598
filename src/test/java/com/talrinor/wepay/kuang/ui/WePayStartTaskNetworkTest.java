/*
 * Robolectric test of a start with wepay.testMode set to false, against a local Loopback server
 * that answers only the certificate request. The certificate data in that reply does not pass the
 * RSA step, so the SDK shows the certificate RSA error toast and finishes. The test then checks
 * the single path requested and the empty result the host receives. The property is cleared in
 * finally, so it does not carry into other tests.
 */
package com.talrinor.wepay.kuang.ui;

import static com.talrinor.wepay.example.HostRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.example.HostActivity;
import com.talrinor.wepay.example.HostRun;
import com.talrinor.wepay.kuang.bind.BankCardSignServiceNetworkTest.Loopback;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 11: a network-mode start, whose certificate no server here can sign. */
@RunWith(RobolectricTestRunner.class)
public class WePayStartTaskNetworkTest {

    @Test
    public void networkStartStopsAtTheCertificateWithTheRsaErrorAndCloses() throws Exception {
        // The desKey in the reply is 128 bytes, all 7, sent Base64 encoded.
        byte[] desKey = new byte[128];
        Arrays.fill(desKey, (byte) 7);
        System.setProperty("wepay.testMode", "false");
        try (Loopback server = Loopback.open()) {
            server.reply("/basic/getWepayCertificate", "{\"resultCode\":0,\"resultMsg\":\"\",\"resultData\":"
                    + "{\"desKey\":\"" + Base64.getEncoder().encodeToString(desKey) + "\",\"certificateData\":\"00ff\"}}");
            HostActivity host = Robolectric.setupActivity(HostActivity.class);
            WePayActivity pay = HostRun.follow(host);
            settle(pay::isFinishing, 20000);

            assertTrue(pay.isFinishing());
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_tip);
            assertEquals(pay.getString(R.string.wepay_error_certificate_rsa), toast.getText().toString());
            // Only the certificate path was requested, so the start stopped at that step.
            assertEquals(Arrays.asList("/basic/getWepayCertificate"), server.paths);
            HostRun.deliver(host, pay);
            // The host does receive a result, but its processCode is null.
            assertNull(host.result.processCode);
        } finally {
            System.clearProperty("wepay.testMode");
        }
    }
}
