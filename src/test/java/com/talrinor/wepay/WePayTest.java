package com.talrinor.wepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talrinor.wepay.kuang.ui.WePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: WePay.pay checks the trade, then starts the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class WePayTest {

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
    assertNull(shadowOf(host).getNextStartedActivity());

    assertNull(WePay.pay(host, goodTrade(), 7));
    Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
    assertEquals(WePayActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("T1", ((TradeInfo) started.getSerializableExtra(WePay.TRADE_INFO)).tradeNum);
  }
}
