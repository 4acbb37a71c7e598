/*
 * Robolectric tests for setting a pay password from the result page after an SMS payment, using
 * ConfirmFragmentTest's static helpers and the activity they start. The flow alternates between
 * ConfirmPayPwdFragment for the first entry and SetPayPwdFragment for the repeat. A mismatch goes
 * back to the first page with the setpaypwd_error toast; a match sends the request and lands on
 * PayResultFragment. One test follows the mock's refusal, and the other passes a success straight
 * to SetPayPwdResultHandler.
 */
package com.talrinor.wepay.kuang.ui;

import static com.talrinor.wepay.kuang.ui.ConfirmFragmentTest.host;
import static com.talrinor.wepay.kuang.ui.ConfirmFragmentTest.idle;
import static com.talrinor.wepay.kuang.ui.ConfirmFragmentTest.last;
import static com.talrinor.wepay.kuang.ui.ConfirmFragmentTest.pay;
import static com.talrinor.wepay.kuang.ui.ConfirmFragmentTest.payBySms;
import static com.talrinor.wepay.kuang.ui.ConfirmFragmentTest.tap;
import static com.talrinor.wepay.kuang.ui.ConfirmFragmentTest.toast;
import static com.talrinor.wepay.kuang.ui.ConfirmFragmentTest.top;
import static com.talrinor.wepay.kuang.ui.ConfirmFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;

import com.talrinor.wepay.R;
import com.talrinor.wepay.example.HostRun;
import com.talrinor.wepay.kuang.model.PayResponse;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7: setting a pay password after paying. */
@RunWith(RobolectricTestRunner.class)
public class SetPayPwdTest {

    /**
     * Looks up the bar button within the fragment's own view, so it taps that page's button and
     * not one from another fragment.
     */
    static View ok(Fragment f) {
        return f.getView().findViewById(R.id.txt_bar_operate);
    }

    static List<String> texts() {
        return HostRun.visibleTexts(pay.getWindow().getDecorView());
    }

    @Test
    public void setsAPayPasswordAfterPaying() throws Exception {
        // Each test starts from a payment already finished by SMS, on its result page.
        PayResultFragment paid = payBySms();
        ConfirmPayPwdFragment first = tap(paid.getView().findViewById(R.id.btn_set_pwd), ConfirmPayPwdFragment.class);
        type("123456");
        SetPayPwdFragment again = tap(ok(first), SetPayPwdFragment.class);
        // Another value: its message, and back to enter the password anew.
        type("654321");
        first = tap(ok(again), ConfirmPayPwdFragment.class);
        assertEquals(first.getString(R.string.wepay_setpaypwd_error), toast());
        type("123456");
        again = tap(ok(first), SetPayPwdFragment.class);
        type("123456");
        tap(ok(again), PayResultFragment.class);

        // The request carries the payment's token and the password RSA-encrypted: one 1024-bit block.
        String request = last();
        // The recorded request text has something before its JSON body, so parsing starts at the
        // first '{'.
        JSONObject sent = new JSONObject(request.substring(request.indexOf('{')));
        assertEquals("33334444", sent.getString("merchantToken"));
        // The decoded uiPayPwd must be exactly 128 bytes.
        assertEquals(128, Base64.decode(sent.getString("uiPayPwd"), Base64.DEFAULT).length);
        // The mock refuses: the result page shows its reason; back does not close it.
        assertTrue(texts().contains("设置失败") && texts().contains("失败原因：大概是密码格式不对！"));
        // A failed set keeps the result page: back does not finish the activity.
        pay.onBackPressed();
        assertFalse(pay.isFinishing());
    }

    @Test
    public void checksBothEntriesAndShowsASetPasswordSuccess() throws Exception {
        PayResultFragment paid = payBySms();
        ConfirmPayPwdFragment first = tap(paid.getView().findViewById(R.id.btn_set_pwd), ConfirmPayPwdFragment.class);
        // Five digits: cleared, nothing stored, no next page.
        type("12345");
        // A plain click with idle(1) instead of tap, because tap expects a new page and a
        // five-digit entry must stay on the first page.
        ok(first).performClick();
        idle(1);
        // Still on the same page, and payPassword was not set.
        assertTrue(top() == first);
        assertNull(pay.data.payPassword);
        type("123456");
        SetPayPwdFragment again = tap(ok(first), SetPayPwdFragment.class);
        // Clears earlier toasts, so toast() below reads the mismatch message.
        ShadowToast.reset();
        type("12345");
        first = tap(ok(again), ConfirmPayPwdFragment.class);
        assertEquals(first.getString(R.string.wepay_setpaypwd_error), toast());

        type("123456");
        again = tap(ok(first), SetPayPwdFragment.class);
        PayResponse success = new PayResponse();
        success.processResDto.processCode = "setPwdSuccess";
        success.processResDto.payResultTitle = "设置成功！";
        // Skips the mock and calls notifySuccess on the handler with a hand-built setPwdSuccess
        // response.
        new SetPayPwdResultHandler(again).notifySuccess(success, "");
        idle(1);
        assertTrue(top() instanceof PayResultFragment && texts().contains("设置成功！"));
        // Back after success closes, and the host receives the payment's result.
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        HostRun.deliver(host, pay);
        assertEquals("paySuccess", host.result.processCode);
        assertEquals("33334444", host.result.token);
    }
}
