/*
 * Feeds CertResultHandler crafted certificate replies and checks the four broken cases. When no
 * update is needed the stored certificate is checked, either empty or damaged; when an update is
 * needed the downloaded one is checked, either empty or damaged. Each case must show its own toast
 * and finish the activity, and a damaged download must leave the stored value in place.
 */
package com.talrinor.wepay.kuang.ui;

import static com.talrinor.wepay.kuang.ui.WePayStartTaskTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.talrinor.wepay.app.SessionUtil;
import com.talrinor.wepay.fragment.BaseActivity;
import com.talrinor.wepay.kuang.model.CertificateInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The certificate step's failures: each shows its message and closes the activity. */
@RunWith(RobolectricTestRunner.class)
public class CertResultHandlerTest {

    /** The toast a reply leaves, on an activity that runs no start of its own. */
    private static String fail(String stored, boolean needUpdate, String downloaded) {
        // Creating from saved state that already holds TradeFlowData under BaseActivity.UIDATA
        // gives the handler an activity to act on.
        Bundle restored = new Bundle();
        restored.putSerializable(BaseActivity.UIDATA, new TradeFlowData());
        WePayActivity pay = Robolectric.buildActivity(WePayActivity.class).create(restored).get();
        CertificateInfo reply = new CertificateInfo();
        reply.isNeedUpdate = needUpdate;
        reply.certificate = downloaded;
        // stored is the certificate the handler holds; isNeedUpdate in the reply decides whether
        // the download or the stored copy is the one checked.
        new CertResultHandler(new WePayStartTask(pay), stored).notifySuccess(reply, null);
        // Runs three seconds of main-looper time so the toast and the finish the handler posts
        // take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(pay.isFinishing());
        return toast();
    }

    @Test
    public void eachBrokenCertificateToastsAndCloses() {
        // With no update the stored copy is checked: first an empty value, then a value that is
        // not a whole certificate.
        assertEquals("本地空的证书", fail("", false, null));
        assertEquals("本地证书被破坏", fail("-----BEGIN CERTIFICATE-----\nAAAA\n", false, null));
        // With an update the download is checked, so the stored value can be null here.
        assertEquals("网络空的证书", fail(null, true, ""));
        SessionUtil.saveCertificate("stored");
        assertEquals("网络证书被破坏", fail("stored", true, "broken"));
        // A broken download does not replace the stored certificate.
        assertEquals("stored", SessionUtil.getSessionId());
    }
}
