/*
 * Checks WePay.pay against a Robolectric activity. A trade that fails one rule returns that rule's
 * error text and starts nothing. A passing trade returns null and starts the payment screen for a
 * result, with the trade attached. Each case copies goodTrade and breaks one field, so the cases
 * don't affect each other.
 */
package com.talrinor.wepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.function.Consumer;

import com.talrinor.wepay.kuang.ui.WePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: WePay.pay checks the trade, then starts the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class WePayTest {

    /**
     * A trade that passes every check made here; merchantMobile stays unset, and pay accepts that.
     */
    static TradeInfo goodTrade() {
        TradeInfo info = new TradeInfo();
        info.merchantSign = "sign";
        info.merchantNum = "110000001";
        info.tradeNum = "T1";
        info.tradeName = "咖啡豆";
        info.tradeTime = "2026-12-15 18:00:00";
        info.tradeAmount = 100;
        info.currency = "CNY";
        info.notifyUrl = "http://127.0.0.1/notify";
        return info;
    }

    @Test
    public void payReturnsTheErrorTextOrStartsThePaymentScreen() {
        Activity host = Robolectric.setupActivity(Activity.class);
        TradeInfo bad = goodTrade();
        bad.merchantSign = "";
        assertEquals(host.getString(R.string.wepay_verify_merchantsign_error), WePay.pay(host, bad, 7));
        // A rejected trade must start nothing, so the next started activity is still empty.
        assertNull(shadowOf(host).getNextStartedActivity());

        assertNull(WePay.pay(host, goodTrade(), 7));
        // Read through the for-result accessor, because pay starts the screen for a result.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(WePayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("T1", ((TradeInfo) started.getSerializableExtra(WePay.TRADE_INFO)).tradeNum);
    }

    @Test
    public void payNamesEachBrokenRuleAndStartsNothing() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // A ten-digit mobile is refused, while the eleven-digit one below passes, so the field is
        // optional but checked when set.
        expect(host, R.string.wepay_verify_mobile_error, t -> t.merchantMobile = "1380013800");
        expect(host, R.string.wepay_verify_merchantnum_error, t -> t.merchantNum = null);
        expect(host, R.string.wepay_verify_tradenum_error, t -> t.tradeNum = "");
        expect(host, R.string.wepay_verify_tradename_error, t -> t.tradeName = "");
        expect(host, R.string.wepay_verify_tradetime_error, t -> t.tradeTime = null);
        // A time in another format fails the same check as a missing time.
        expect(host, R.string.wepay_verify_tradetime_error, t -> t.tradeTime = "2026/12/15 18:00");
        expect(host, R.string.wepay_verify_tradeamount_error, t -> t.tradeAmount = 0);
        expect(host, R.string.wepay_verify_currency_error, t -> t.currency = "");
        expect(host, R.string.wepay_verify_notifyUrl_error, t -> t.notifyUrl = "");
        // Holds only if none of the nine failing calls started an activity.
        assertNull(shadowOf(host).getNextStartedActivity());

        TradeInfo withMobile = goodTrade();
        withMobile.merchantMobile = "13800138000";
        assertNull(WePay.pay(host, withMobile, 7));
        // The trade forwarded to the screen has its token set to an empty string.
        assertEquals("", ((TradeInfo) shadowOf(host).getNextStartedActivity()
                .getSerializableExtra(WePay.TRADE_INFO)).token);
    }

    private static void expect(Activity host, int error, Consumer<TradeInfo> breakIt) {
        TradeInfo info = goodTrade();
        breakIt.accept(info);
        assertEquals(host.getString(error), WePay.pay(host, info, 7));
    }
}
