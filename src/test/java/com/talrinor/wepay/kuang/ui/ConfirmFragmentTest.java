/*
 * Holds helpers that drive the saved-card payment up to the confirm screen, plus two tests on that
 * screen; other UI tests reuse some helpers, such as sent. payToConfirm launches the host with a
 * token, waits for MobileFragment, taps Next and returns the ConfirmFragment that follows. It
 * keeps host and pay in static fields that top, type and the tests read, so each call replaces the
 * previous pair. Requests are seen through the log lines of the mock client, which sent collects.
 * The second test also feeds crafted replies straight to PaySubmitResultHandler to reach error
 * codes the mock flow does not send.
 */
package com.talrinor.wepay.kuang.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.example.HostActivity;
import com.talrinor.wepay.example.HostRun;
import com.talrinor.wepay.kuang.model.PayResponse;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 6 on ConfirmFragment: SMS code and countdown, the switch to the pay password, field errors. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmFragmentTest {
    /**
     * Set by payToConfirm and read by the static helpers, so these helpers only work after it has
     * run.
     */
    static HostActivity host;
    static WePayActivity pay;

    /** A host pays with a saved-card token: MobileFragment, Next with its debit card, the confirm screen. */
    static ConfirmFragment payToConfirm() {
        // A countdown cut short by an earlier test would still count as running.
        AppEnvironment.smsCountdown.stopCountdown();
        // The token property is set only around the host's setup and is cleared in finally, so
        // hosts built later start without a token.
        System.setProperty("wepay.token", "tok");
        try {
            host = Robolectric.setupActivity(HostActivity.class);
        } finally {
            System.clearProperty("wepay.token");
        }
        pay = HostRun.follow(host);
        // Waits, for up to 15000 ms, until the saved-card flow puts MobileFragment on top.
        HostRun.settle(() -> top() instanceof MobileFragment, 15000);
        return tap(top().getView().findViewById(R.id.txt_bar_operate), ConfirmFragment.class);
    }

    /** payToConfirm, then the SMS code and birthday typed on the SDK's keyboard, then Next. */
    static PayResultFragment payBySms() throws Exception {
        ConfirmFragment confirm = payToConfirm();
        type("123456");
        // Focus decides where typed keys go, because type writes into whichever field has focus.
        confirm.birthdayInput.requestFocus();
        type("0101");
        return tap(confirm.actionBar.findViewById(R.id.txt_bar_operate), PayResultFragment.class);
    }

    static Fragment top() {
        return pay.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps v as a user would and waits for the next screen of the given kind. */
    static <T extends Fragment> T tap(View v, Class<T> next) {
        Fragment old = top();
        // Fails at once if a user could not tap the view, rather than clicking a hidden or
        // disabled one.
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
        // The screen must be new, of the given class and resumed; top() != old matters for the
        // SMS/password switch, which replaces one ConfirmFragment with another.
        HostRun.settle(() -> top() != old && next.isInstance(top()) && top().isResumed(), 10000);
        assertTrue(top() + " is not " + next, next.isInstance(top()));
        return next.cast(top());
    }

    /** Presses keys on the SDK's own keyboard, into the focused field. */
    static void type(String keys) throws Exception {
        // The keyboard view's getter for its listener is not public, so it is called through
        // reflection; onKey is the call a key press on that keyboard makes.
        Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        m.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keyboard =
                (KeyboardView.OnKeyboardActionListener) m.invoke(pay.findViewById(R.id.keyboard_view));
        for (char c : keys.toCharArray()) {
            // Each character goes in as its own code, for example '1' as 49, the same as the key
            // on the SDK keyboard.
            keyboard.onKey(c, new int[] {c});
        }
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown since the last reset.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.txt_tip)).getText().toString();
    }

    /** The requests the SDK's MockHttpClient received, as it logs them. */
    static List<String> sent() {
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MockAsyncHttpClient")) {
            // Only lines with the mock-request prefix count, so other log lines under the same tag
            // are skipped.
            if (item.msg.startsWith("mock request:")) {
                requests.add(item.msg);
            }
        }
        return requests;
    }

    static String last() {
        List<String> requests = sent();
        // Throws when nothing has been sent yet.
        return requests.get(requests.size() - 1);
    }

    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void verifiesBySmsOrPayPasswordThenPays() throws Exception {
        ConfirmFragment sms = payToConfirm();
        TextView send = sms.getView().findViewById(R.id.btn_sms_send);
        // The countdown starts with the screen, shown on the button.
        assertFalse(send.isEnabled());
        // The button shows the remaining seconds followed by 秒后重新发送.
        assertTrue(send.getText().toString(), send.getText().toString().matches("\\d+秒后重新发送"));

        // SMS to password: local. Password to SMS: one request (the saved card's sign, with SMS),
        // then the screen back in SMS mode.
        int requests = sent().size();
        // Switching to the password makes no request; the count taken above proves this once the
        // next switch adds exactly one.
        ConfirmFragment pwd = tap(sms.checkCodeSwitchText, ConfirmFragment.class);
        assertTrue(pwd.payPwdInput.isShown() && !pwd.smsInput.isShown());
        ConfirmFragment back = tap(pwd.checkCodeSwitchText, ConfirmFragment.class);
        assertEquals(requests + 1, sent().size());
        // The request signs saved card 0 again, with SMS on.
        assertTrue(last().contains("\"uiBankCardId\":\"0\"") && last().contains("\"uiUseSms\":true"));
        assertTrue(back.smsInput.isShown() && !back.payPwdInput.isShown());

        // The countdown ends, the button sends the code request again and counts down anew.
        TextView resend = back.getView().findViewById(R.id.btn_sms_send);
        assertFalse(resend.isEnabled());
        // 61 seconds of main-looper time let the countdown run out, which enables the button with
        // its resend label.
        idle(61);
        assertTrue(resend.isEnabled());
        assertEquals(back.getString(R.string.wepay_repeat_send_sms), resend.getText().toString());
        resend.performClick();
        // The resend request disables the button again when its countdown restarts.
        HostRun.settle(() -> !resend.isEnabled(), 10000);
        assertEquals(requests + 2, sent().size());
        assertTrue(last().contains("\"uiBankCardId\":\"0\"") && last().contains("\"uiUseSms\":true"));
        assertTrue(resend.getText().toString().matches("\\d+秒后重新发送"));

        type("123456");
        tap(back.actionBar.findViewById(R.id.txt_bar_operate), PayResultFragment.class);
        assertTrue(HostRun.visibleTexts(pay.getWindow().getDecorView()).contains("付款成功！"));
        View finish = pay.findViewById(R.id.btn_right);
        assertTrue(finish.isShown());
        finish.performClick();
        assertTrue(pay.isFinishing());
        // Hands the finished activity's result to the host, where host.result reads it.
        HostRun.deliver(host, pay);
        assertEquals("paySuccess", host.result.processCode);
    }

    /** Feeds a crafted pay reply to the handler ConfirmFragment uses. */
    static void reply(ConfirmFragment f, String code, String errorFlag, String message) {
        PayResponse response = new PayResponse();
        response.processResDto.processCode = code;
        response.processResDto.errorFlag = errorFlag;
        response.processResDto.payResultTitle = message;
        response.processResDto.payResultMessage = message;
        // The handler is built on f, so its reaction lands on that screen without any request
        // being made.
        new PaySubmitResultHandler(f).notifySuccess(response, "");
    }

    @Test
    public void checksInputsAndMarksTheFieldAPayErrorNames() {
        ConfirmFragment sms = payToConfirm();
        String verify = sms.getString(R.string.wepay_verify);
        // The mock asks for SMS code and birthday here; each must be valid before anything is sent.
        sms.smsInput.setCheckCode("12345");
        sms.birthdayInput.setText("0101");
        sms.submit();
        assertEquals(verify, toast());
        sms.smsInput.setCheckCode("123456");
        sms.birthdayInput.setText("011");
        ShadowToast.reset();
        sms.submit();
        assertEquals(verify, toast());
        assertTrue(sms.birthdayInput.isWarning());
        // checkcode stays null, which shows the refused input never reached the bind info.
        assertNull(sms.payContext.bindInfo.checkcode);

        // payError: the field errorFlag names shows the reply's message, the user stays.
        reply(sms, "payError", "smsError", "验证码错误");
        assertEquals("验证码错误", toast());
        assertNotNull(sms.smsInput.getCheckCodeEdit().getAnimation());
        assertNull(sms.birthdayInput.getAnimation());
        reply(sms, "payError", "birthError", "生日错误");
        assertEquals("生日错误", toast());
        assertTrue(sms.birthdayInput.isFocused());
        assertNotNull(sms.birthdayInput.getAnimation());
        // One second on the looper lets the birthday's shake finish, after which the field is
        // cleared.
        idle(1);
        // The shaken birthday is cleared, the SMS code kept.
        assertEquals("", sms.birthdayInput.getBirthDay());
        assertEquals("123456", sms.smsInput.getCheckCode());
        // The screen stays on top with Next still enabled, so the user can try again.
        assertTrue(top() == sms && sms.actionBar.isOperateEnabled());

        ConfirmFragment pwd = tap(sms.checkCodeSwitchText, ConfirmFragment.class);
        pwd.payPwdInput.setPayCode("12345");
        ShadowToast.reset();
        pwd.submit();
        assertEquals(verify, toast());
        // The refused five-digit password never reaches bindInfo.payPwd.
        assertNull(pwd.payContext.bindInfo.payPwd);
        reply(pwd, "payError", "payPwdError", "密码错误");
        assertEquals("密码错误", toast());
        assertNotNull(pwd.payPwdInput.getPayCodeEdit().getAnimation());
        assertTrue(top() == pwd);

        // payFail goes to the result page, with the result the host will receive.
        reply(pwd, "payFail", null, "付款失败！");
        // The move to the result screen runs only once the looper does.
        idle(1);
        assertTrue(top() instanceof PayResultFragment);
        assertEquals("payFail", pay.data.tradeResult.processCode);
    }
}
