/*
 * Drives the example host through the start of the payment screen under Robolectric and checks
 * what the first fragment shows and what the session keeps. start() sets at most one system
 * property for the length of one launch and passes the started HostActivity to follow, which
 * yields the WePayActivity. It then waits until that activity is finishing or off its splash;
 * top() and toast() read the result. The first test's two launches must stay in their order,
 * because the second expects what the first one stored.
 */
package com.talrinor.wepay.kuang.ui;

import static com.talrinor.wepay.example.HostRun.follow;
import static com.talrinor.wepay.example.HostRun.onSplash;
import static com.talrinor.wepay.example.HostRun.settle;
import static com.talrinor.wepay.example.HostRun.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.SessionUtil;
import com.talrinor.wepay.example.HostActivity;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the start from the host's WePay.pay to the first screen, with its certificate step. */
@RunWith(RobolectricTestRunner.class)
public class WePayStartTaskTest {

    /** Launches the example host with one -Dwepay.* property set and lets the start run. */
    static WePayActivity start(String property, String value) {
        // The property is cleared in finally, so an exception from the launch or from settle
        // cannot leak it into later launches in the same JVM.
        if (property != null) {
            System.setProperty(property, value);
        }
        try {
            WePayActivity pay = follow(Robolectric.setupActivity(HostActivity.class));
            // Stops waiting as soon as the activity is finishing, as in the no-network case, or
            // has left its splash; 30000 is the limit handed to settle.
            settle(() -> pay.isFinishing() || !onSplash(pay), 30000);
            return pay;
        } finally {
            if (property != null) {
                System.clearProperty(property);
            }
        }
    }

    static Fragment top(WePayActivity pay) {
        // Whatever fragment sits in fragment_container now; findFragmentById gives null when none
        // has been added.
        return pay.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The text of the latest CpToast. */
    static String toast() {
        // Needs the latest toast to carry a custom view holding txt_tip; with no toast shown, or a
        // plain toast, this throws a NullPointerException instead of returning.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_tip))
                .getText().toString();
    }

    @Test
    public void startShowsTheFirstScreenAndReusesTheStoredCertificate() throws Exception {
        // First launch, nothing stored: the reply's certificate is installed and stored.
        WePayActivity pay = start(null, null);
        assertTrue(top(pay) instanceof BindCardFragment);
        assertTrue(visibleTexts(top(pay).getView()).containsAll(
                Arrays.asList("¥123", ".45", "示例商户", "咖啡豆 500g")));
        try (InputStream in = RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.crt)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole raw
            // resource as one token, which must equal the session id exactly.
            assertEquals(new Scanner(in).useDelimiter("\\A").next(), SessionUtil.getSessionId());
        }

        // Next launch: the stored certificate's MD5 is sent, the mock sends no certificate, the stored
        // one is installed. A pin's card id matches no card: the first one is preselected.
        pay = start("wepay.pin", "pin-1");
        // With the pin property set, the expected first screen changes from BindCardFragment to
        // MobileFragment, the third expected text gains a pin suffix, and a card line is added.
        assertTrue(top(pay) instanceof MobileFragment);
        assertTrue(visibleTexts(top(pay).getView()).containsAll(
                Arrays.asList("¥123", ".45", "示例商户pin", "咖啡豆 500g", "中国工商银行储蓄卡(9239)")));
    }

    @Test
    public void startWithoutNetworkToastsAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info set before the launch, the start is expected to end with the
        // activity finishing.
        shadowOf(cm).setActiveNetworkInfo(null);
        WePayActivity pay = start(null, null);
        assertTrue(pay.isFinishing());
        assertEquals(pay.getString(R.string.wepay_error_net_unconnect), toast());
    }
}
