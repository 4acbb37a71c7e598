/*
 * Robolectric tests for leaving the SDK. On each screen, the bar's back image and the back key
 * both open the quit dialog, whose cancel keeps the same fragment instance and whose ok finishes
 * with an empty result. One test starts without a token and quits from BindCardFragment. The other
 * walks MobileFragment to ConfirmFragment to PayResultFragment, and checks that back on the result
 * page closes only when the pay result's processCode is paySuccess.
 */
package com.talrinor.wepay.kuang.ui;

import static com.talrinor.wepay.example.HostRun.deliver;
import static com.talrinor.wepay.example.HostRun.follow;
import static com.talrinor.wepay.example.HostRun.onSplash;
import static com.talrinor.wepay.example.HostRun.settle;
import static com.talrinor.wepay.example.HostRun.visibleTexts;
import static com.talrinor.wepay.kuang.ui.WePayStartTaskTest.start;
import static com.talrinor.wepay.kuang.ui.WePayStartTaskTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrinor.wepay.R;
import com.talrinor.wepay.example.HostActivity;
import com.talrinor.wepay.widget.CPSmsCheckCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: cancel through the quit dialog, and back on the result page. */
@RunWith(RobolectricTestRunner.class)
public class WePayActivityTest {

    /** Opens the quit dialog by the close button or by back; checks its message; returns it. */
    private static Dialog quitDialog(WePayActivity pay, boolean close) {
        // close true taps img_bar_back on the top fragment; false sends the back key to the
        // activity.
        if (close) {
            top(pay).getView().findViewById(R.id.img_bar_back).performClick();
        } else {
            pay.onBackPressed();
        }
        // The dialog is taken as the latest one shown, so it must be the one just opened by the
        // tap or key.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(visibleTexts(dialog.getWindow().getDecorView())
                .contains(pay.getString(R.string.wepay_dialog_quite)));
        return dialog;
    }

    /** Close and back each open the quit dialog; its cancel leaves the screen as it was. */
    private static void cancelStays(WePayActivity pay) {
        Fragment screen = top(pay);
        // Tries both ways of opening the dialog, checking the same screen each time.
        for (boolean close : new boolean[] {true, false}) {
            Dialog dialog = quitDialog(pay, close);
            dialog.findViewById(R.id.btn_cancel).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(pay.isFinishing());
            // The same fragment instance, not only the same class, must remain on top.
            assertSame(screen, top(pay));
        }
    }

    @Test
    public void quitDialogOkHandsTheHostAnEmptyResult() {
        // No token is set here, and the start ends on BindCardFragment, as asserted below.
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        WePayActivity pay = follow(host);
        settle(() -> pay.isFinishing() || !onSplash(pay), 30000);
        assertTrue(top(pay) instanceof BindCardFragment);
        cancelStays(pay);
        quitDialog(pay, true).findViewById(R.id.btn_ok).performClick();
        assertTrue(pay.isFinishing());
        deliver(host, pay);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertNotNull(host.result);
        // Gson leaves out null fields, so "{}" shows that no field of the host's result was filled
        // in.
        assertEquals("{}", new Gson().toJson(host.result));
    }

    @Test
    public void eachScreenAsksBeforeQuittingAndTheResultPageClosesOnlyAfterSuccess() {
        WePayActivity pay = start("wepay.token", "token-1");
        assertTrue(top(pay) instanceof MobileFragment);
        cancelStays(pay);

        top(pay).getView().findViewById(R.id.txt_bar_operate).performClick();
        settle(() -> top(pay) instanceof ConfirmFragment, 30000);
        assertTrue(top(pay) instanceof ConfirmFragment);
        cancelStays(pay);

        ((CPSmsCheckCode) top(pay).getView().findViewById(R.id.input_sms)).getCheckCodeEdit()
                .setText("123456");
        ((TextView) top(pay).getView().findViewById(R.id.input_birthday)).setText("0815");
        top(pay).getView().findViewById(R.id.txt_bar_operate).performClick();
        settle(() -> top(pay) instanceof PayResultFragment, 30000);
        assertTrue(top(pay) instanceof PayResultFragment);
        // Remembers the latest dialog, so the check after back can show that a failed result opens
        // no new dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        // processCode is changed directly to pick which branch back takes on the result page.
        pay.data.payResult.processResDto.processCode = "payFail";
        pay.onBackPressed();
        assertFalse(pay.isFinishing());
        assertSame(last, ShadowDialog.getLatestDialog());
        pay.data.payResult.processResDto.processCode = "paySuccess";
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
    }
}
