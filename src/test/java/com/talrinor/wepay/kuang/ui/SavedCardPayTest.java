/*
 * Robolectric tests that drive the payment SDK with a token set, so it opens on MobileFragment
 * with saved cards. They cover paying with a saved card, switching cards on the confirm screen,
 * adding a new card, filling in CVV or expiry when a card needs them, and choosing between
 * password and SMS. Each test calls start() first. The helpers then wait with settle for a given
 * fragment class to sit in a container, tap views by id, and type through the SDK's own keyboard
 * listener. Sent requests are read back through ConfirmFragmentTest.last() and sent(), and the
 * host's result is checked after deliver.
 */
package com.talrinor.wepay.kuang.ui;

import static com.talrinor.wepay.example.HostRun.deliver;
import static com.talrinor.wepay.example.HostRun.follow;
import static com.talrinor.wepay.example.HostRun.onSplash;
import static com.talrinor.wepay.example.HostRun.settle;
import static com.talrinor.wepay.example.HostRun.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.util.AppImageCache;
import com.talrinor.wepay.example.HostActivity;
import com.talrinor.wepay.kuang.bind.BankCardSignService;
import com.talrinor.wepay.kuang.model.BankCardHolder;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.PayResponse;
import com.talrinor.wepay.kuang.model.ProcessResDto;
import com.talrinor.wepay.widget.input.CPEditText;
import com.talrinor.wepay.widget.tableview.CPTableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4 and 5: paying with a saved card, and changing or adding the card from the confirm screen. */
@RunWith(RobolectricTestRunner.class)
public class SavedCardPayTest {
    /**
     * Labels of the two saved cards on screen; pickCard asserts both are listed, and later checks
     * show that row 0 brings up DEBIT and row 1 brings up CREDIT.
     */
    static final String DEBIT = "中国工商银行储蓄卡(9239)";
    static final String CREDIT = "中国招商银行信用卡(8888)";
    /**
     * Set by start(); every helper reads pay, so start() must run before any of them.
     */
    HostActivity host;
    WePayActivity pay;

    @After
    public void clearToken() {
        // start() sets this property for every test; clearing it afterwards keeps a token from
        // carrying into tests that start without one.
        System.clearProperty("wepay.token");
    }

    /** The host pays with a token: the SDK starts on MobileFragment with the mock's saved cards. */
    private void start() {
        System.setProperty("wepay.token", "tok");
        host = Robolectric.setupActivity(HostActivity.class);
        pay = follow(host);
        // Stops waiting either when the activity is finishing or when the splash is gone, with a
        // 15 second limit, so a start that fails and closes does not hold the test for the full
        // time.
        settle(() -> pay.isFinishing() || !onSplash(pay), 15000);
        assertEquals(MobileFragment.class, top(R.id.fragment_container).getClass());
    }

    /**
     * Returns null when the container is empty; tests pass R.id.fragment_container for pages and
     * R.id.fragment_dialog_container for CompleteInfoFragment.
     */
    private Fragment top(int container) {
        return pay.getSupportFragmentManager().findFragmentById(container);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T until(Class<T> screen, int container) {
        // Compares the class exactly, so a subclass does not match; after an 8 second limit the
        // assertion reports the class actually found, or null.
        settle(() -> top(container) != null && top(container).getClass() == screen, 8000);
        assertEquals(screen, top(container) == null ? null : top(container).getClass());
        // The cast cannot fail, because the exact class was asserted on the line above.
        return (T) top(container);
    }

    private <T extends Fragment> T until(Class<T> screen) {
        return until(screen, R.id.fragment_container);
    }

    private void click(int id) {
        pay.findViewById(id).performClick();
    }

    private List<String> texts() {
        return visibleTexts(pay.getWindow().getDecorView());
    }

    /** Taps a row of the card list once BankCardSelectFragment has filled it. */
    private void pickCard(int row) {
        until(BankCardSelectFragment.class);
        // Rows are filled after the fragment appears, so the test waits for more than one child,
        // meaning both saved cards are there, before tapping.
        CPTableView list = pay.findViewById(R.id.tableview_jd_bankcard);
        settle(() -> list.getChildCount() > 1, 3000);
        assertTrue(texts().containsAll(Arrays.asList(DEBIT, CREDIT)));
        list.getChildAt(row).performClick();
    }

    /** Types on the SDK's own keyboard into field, as a user does after tapping it. */
    private void type(View field, String keys) {
        field.requestFocus();
        // The keyboard view's listener is reached by reflection; requestFocus above decides which
        // field it writes into, and each char goes in as its int value, for example '1' as 49.
        KeyboardView.OnKeyboardActionListener keyboard = ReflectionHelpers.callInstanceMethod(
                pay.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        for (char key : keys.toCharArray()) {
            keyboard.onKey(key, null);
        }
    }

    private void confirmWithSms(ConfirmFragment confirm) {
        // Both the SMS code and the four-digit birthday are filled before the confirm tap, as the
        // pay step needs.
        type(confirm.smsInput.getCheckCodeEdit(), "123456");
        type(confirm.birthdayInput, "0101");
        click(R.id.txt_bar_operate);
    }

    private boolean maskShown() {
        // The mask shows while CompleteInfoFragment is in the dialog container; tests check it is
        // hidden again once that dialog closes.
        return pay.findViewById(R.id.layout_dialog_mask).getVisibility() == View.VISIBLE;
    }

    @Test
    public void savedCardPaysWithTheSmsCodeAndTheHostGetsTheResult() {
        start();
        assertTrue(texts().contains(DEBIT));
        click(R.id.txt_select_bankcard);
        pickCard(0);
        until(MobileFragment.class);
        assertTrue(texts().contains(DEBIT));

        click(R.id.txt_bar_operate);
        confirmWithSms(until(ConfirmFragment.class));
        until(PayResultFragment.class);
        // The pay request names card id "0", which is the debit card chosen at row 0.
        assertTrue(ConfirmFragmentTest.last().contains("\"uiBankCardId\":\"0\""));
        assertTrue(texts().contains("付款成功！"));
        // The result page's right button finishes the activity; deliver then hands its result to
        // the host the way a returning activity would.
        click(R.id.btn_right);
        assertTrue(pay.isFinishing());
        deliver(host, pay);
        assertEquals("paySuccess", host.result.processCode);
        assertEquals("33334444", host.result.token);
    }

    @Test
    public void changingTheCardOnTheConfirmScreenSignsAgainAndPaysWithThatCard() {
        start();
        click(R.id.txt_bar_operate);
        until(ConfirmFragment.class);
        assertTrue(texts().contains("使用中国银行储蓄卡(index0)付款,"));

        click(R.id.txt_choose_bankcard);
        pickCard(1);
        // The credit card needs extra data, so CompleteInfoFragment opens in the dialog container;
        // "1230" and "123" are values the input checks accept.
        until(CompleteInfoFragment.class, R.id.fragment_dialog_container);
        type(pay.findViewById(R.id.input_valid), "1230");
        type(pay.findViewById(R.id.input_cvv2), "123");
        click(R.id.btn_sure);
        until(ConfirmFragment.class);
        // After sure, the dialog container is empty, the mask is hidden and bankCardIndex has
        // moved to 1.
        assertNull(top(R.id.fragment_dialog_container));
        assertFalse(maskShown());
        assertEquals(1, pay.data.bankCardIndex);
        assertTrue(texts().contains("使用中国银行储蓄卡(index1)付款,"));

        click(R.id.txt_choose_bankcard);
        // Going back to row 0 returns straight to ConfirmFragment, because the debit card asks for
        // nothing more.
        pickCard(0);
        ConfirmFragment confirm = until(ConfirmFragment.class);
        assertEquals(0, pay.data.bankCardIndex);
        assertTrue(texts().contains("使用中国银行储蓄卡(index0)付款,"));
        confirmWithSms(confirm);
        until(PayResultFragment.class);
        // The debit card is paid without the credit card's CVV and expiry.
        assertTrue(ConfirmFragmentTest.last().contains("\"uiBankCardId\":\"0\""));
        assertFalse(ConfirmFragmentTest.last().contains("uiBankCardCvv"));
        assertFalse(ConfirmFragmentTest.last().contains("uiBankCardValid"));
    }

    @Test
    public void addNewCardOnTheConfirmScreenGoesOnAsANewCardPayment() {
        start();
        // A 1x1 bitmap is cached under the first supported bank's logo key, so BindCardFragment
        // finds an image for that bank in AppImageCache.
        Bitmap logo = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        AppImageCache.getInstance().put(pay.data.processResult.supportBankInfoResDtoList.get(0).bankLogo, logo);
        click(R.id.txt_bar_operate);
        until(ConfirmFragment.class);
        click(R.id.txt_choose_bankcard);
        until(BankCardSelectFragment.class);
        click(R.id.txt_add_new_bankcard);
        until(BindCardFragment.class);
        // Choosing to add a card sets bankCardIndex to -1, so no saved card stays selected.
        assertEquals(-1, pay.data.bankCardIndex);

        ((TextView) pay.findViewById(R.id.input_bankcardnum)).setText("6222020200001234");
        ((TextView) pay.findViewById(R.id.input_mobile)).setText("13800000000");
        click(R.id.txt_bar_operate);
        until(CardInfoFragment.class);
        // The request after entering card number and mobile carries ADDNEWCARD as its pre-sign
        // source.
        assertTrue(ConfirmFragmentTest.last().contains("\"uiPreSignSource\":\"ADDNEWCARD\""));
    }

    @Test
    public void preselectedCardIsTheOneTheReplyNamesElseTheFirst() {
        start();
        for (String id : new String[] {"1", "9", null, "empty"}) {
            BindCardResult reply = new BindCardResult();
            reply.processResDto = new ProcessResDto();
            reply.processResDto.processCode = "selectBankCard";
            reply.processResDto.bankCardId = id;
            reply.userBindBankCardResDtoList = "empty".equals(id)
                    ? new ArrayList<>() : pay.data.processResult.userBindBankCardResDtoList;
            // Reset before each round, so the index checked below comes from this reply and not
            // the previous round.
            pay.data.bankCardIndex = -1;
            new ProcessResultTimer(new ProcessResultHandler(new WePayStartTask(pay)), 1, 1, reply, "").onFinish();
            // The condition is never true, so settle runs for its full 300 ms and gives queued UI
            // work time to finish.
            settle(() -> false, 300);
            assertEquals(MobileFragment.class, top(R.id.fragment_container).getClass());
            // The id is the assertion message, so a failure names the round that broke.
            assertEquals(id, "1".equals(id) ? 1 : "empty".equals(id) ? -1 : 0, pay.data.bankCardIndex);
            if (!"empty".equals(id)) {
                assertTrue(texts().contains("1".equals(id) ? CREDIT : DEBIT));
            }
        }
    }

    /**
     * Builds a saved CREDIT card whose last four digits are the id repeated, for example "7" gives
     * "7777"; cvv and valid set which fields CompleteInfoFragment must ask for.
     */
    private static BankCardInfo card(String id, boolean cvv, boolean valid) {
        BankCardInfo card = new BankCardInfo();
        card.bankCardId = id;
        card.bankName = "测试银行";
        card.bankCardNum4 = id + id + id + id;
        card.bankCardType = "CREDIT";
        card.needCompleteCVV = cvv;
        card.needUpdateValid = valid;
        return card;
    }

    private void assertAsks(boolean cvv, boolean valid) {
        until(CompleteInfoFragment.class, R.id.fragment_dialog_container);
        assertTrue(maskShown());
        // Each field's layout is visible only when the card needs that field.
        assertEquals(cvv, pay.findViewById(R.id.layout_cvv2).getVisibility() == View.VISIBLE);
        assertEquals(valid, pay.findViewById(R.id.layout_valid).getVisibility() == View.VISIBLE);
    }

    /**
     * A refused sure shows the warning text in the toast's txt_tip and marks the field when one is
     * given; after 1.5 s the dialog must still be the top of its container.
     */
    private void sureIsRefused(int warning, CPEditText marked) {
        click(R.id.btn_sure);
        assertEquals(pay.getString(warning),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_tip)).getText().toString());
        assertTrue(marked == null || marked.isWarning());
        settle(() -> false, 1500);
        assertEquals(CompleteInfoFragment.class, top(R.id.fragment_dialog_container).getClass());
    }

    @Test
    public void cardsNeedingCvvOrExpiryAskForExactlyThatThenSignWithIt() {
        start();
        // Appends cards "7" and "8" at indexes 2 and 3 after the two saved ones, and sets the
        // index directly instead of picking from the list.
        List<BankCardInfo> cards = new ArrayList<>(pay.data.processResult.userBindBankCardResDtoList);
        cards.addAll(Arrays.asList(card("7", true, false), card("8", false, true)));
        pay.data.processResult.userBindBankCardResDtoList = cards;
        for (int index = 2; index <= 3; index++) {
            pay.data.bankCardIndex = index;
            click(R.id.txt_bar_operate);
            // Index 2 asks only for CVV and index 3 only for expiry; cancel closes the dialog and
            // the mask each time.
            assertAsks(index == 2, index == 3);
            click(R.id.btn_cancel);
            settle(() -> top(R.id.fragment_dialog_container) == null, 3000);
            assertNull(top(R.id.fragment_dialog_container));
            assertFalse(maskShown());
        }

        click(R.id.txt_select_bankcard);
        pickCard(1);
        until(MobileFragment.class);
        assertTrue(texts().contains(CREDIT));
        click(R.id.txt_bar_operate);
        assertAsks(true, true);
        CPEditText valid = pay.findViewById(R.id.input_valid);
        CPEditText cvv = pay.findViewById(R.id.input_cvv2);
        // Checks run in order: empty expiry, refused expiry "1330", empty CVV, then a two-digit
        // CVV; each one is cleared before the next warning appears.
        sureIsRefused(R.string.wepay_verify_valid_void, null);
        valid.setText("1330");
        sureIsRefused(R.string.wepay_verify_valid, valid);
        valid.setText("1230");
        sureIsRefused(R.string.wepay_verify_cvv2_void, null);
        cvv.setText("12");
        sureIsRefused(R.string.wepay_verify_cvv2, cvv);
        cvv.setText("123");
        click(R.id.btn_sure);
        until(ConfirmFragment.class);
        assertFalse(maskShown());
        // Signing with the completed card sends its id, type, CVV and expiry, with uiUseSms false.
        assertTrue(ConfirmFragmentTest.last().contains(
                "\"uiBankCardId\":\"1\",\"uiBankCardType\":\"CREDIT\",\"uiUseSms\":false,\"uiBankCardCvv\":\"123\",\"uiBankCardValid\":\"1230\""));
    }

    /** verifyBindCode for the first saved card: the one request it sent, or null when none. */
    private String verify(String payPwd, String smsCode) {
        // Calls verifyBindCode directly with the first saved card and this holder's password and
        // SMS code, without going through the confirm screen.
        BankCardHolder holder = new BankCardHolder();
        holder.payPwd = payPwd;
        holder.checkcode = smsCode;
        // The count before the call lets the check below tell whether this call sent a request.
        int before = ConfirmFragmentTest.sent().size();
        boolean[] answered = {false};
        new BankCardSignService(pay).verifyBindCode(null, pay.data.processResult.userBindBankCardResDtoList.get(0),
                null, null, null, holder, pay.data.tradeInfo, new ResultHandler<PayResponse>() {
                    @Override
                    protected void onSuccess(PayResponse response, String message) {
                        answered[0] = true;
                    }
                });
        // Waits up to 4 s for onSuccess; if it never runs, the request count must be unchanged and
        // null is returned.
        settle(() -> answered[0], 4000);
        assertEquals(answered[0] ? before + 1 : before, ConfirmFragmentTest.sent().size());
        return answered[0] ? ConfirmFragmentTest.last() : null;
    }

    @Test
    public void savedCardPaysWithThePasswordOrTheSmsCodeOrSendsNothing() {
        start();
        click(R.id.txt_bar_operate);
        ConfirmFragment smsConfirm = until(ConfirmFragment.class);
        click(R.id.txt_choose_checkcode);
        // until() matches by class only, so the test first waits for a ConfirmFragment instance
        // other than the SMS one.
        settle(() -> top(R.id.fragment_container) != smsConfirm, 3000);
        ConfirmFragment confirm = until(ConfirmFragment.class);
        // The new instance shows the password input and hides the SMS input.
        assertEquals(View.VISIBLE, confirm.payPwdInput.getVisibility());
        assertEquals(View.GONE, confirm.smsInput.getVisibility());
        confirm.payPwdInput.getPayCodeEdit().setText("654321");
        confirm.birthdayInput.setText("0101");
        click(R.id.txt_bar_operate);
        until(PayResultFragment.class);
        assertTrue(ConfirmFragmentTest.last().contains("\"uiPwd\""));
        assertFalse(ConfirmFragmentTest.last().contains("\"uiSms\""));

        String sms = verify(null, "123456");
        assertTrue(sms.contains("\"uiSms\"") && !sms.contains("\"uiPwd\""));
        String both = verify("654321", "123456");
        assertTrue(both.contains("\"uiPwd\"") && !both.contains("\"uiSms\""));
        assertNull(verify("", ""));
    }
}
