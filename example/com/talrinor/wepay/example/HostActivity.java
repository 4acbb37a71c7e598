/*
 * Builds a TradeInfo from system properties in onCreate, hands it to WePay.pay under REQUEST_PAY,
 * and keeps either the returned error text or, later, the TradeResultInfo that arrives in
 * onActivityResult. Both outcomes sit in public fields, so a test driver can read them once the
 * activity is set up.
 */
package com.talrinor.wepay.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.TradeResultInfo;
import com.talrinor.wepay.WePay;
import com.talrinor.wepay.app.AppEnvironment;

/**
 * The README's example: a host app's screen that pays through the SDK. The trade's fields come
 * from -Dwepay.* properties, with working defaults.
 */
public class HostActivity extends Activity {
    public static final int REQUEST_PAY = 1;

    /** The error text WePay.pay returned, or null when it started the payment. */
    public String error = null;
    /** What the SDK handed back in onActivityResult. */
    public TradeResultInfo result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before WePay.pay, so the SDK starts in the chosen mode; an unset property means
        // true, and any text other than a case-insensitive "true" means false.
        AppEnvironment.testMode = Boolean.parseBoolean(System.getProperty("wepay.testMode", "true"));

        TradeInfo info = new TradeInfo();
        // The token, pin, user id and mobile have no default and stay null when their property is
        // unset.
        info.token = System.getProperty("wepay.token");
        info.merchantJdPin = System.getProperty("wepay.pin");
        info.merchantUserId = System.getProperty("wepay.userId");
        info.merchantMobile = System.getProperty("wepay.mobile");
        info.merchantSign = System.getProperty("wepay.merchantSign", "c2lnbmVkLWJ5LW1lcmNoYW50");
        info.merchantNum = System.getProperty("wepay.merchantNum", "110000001");
        info.tradeNum = System.getProperty("wepay.tradeNum", "T20261215000001");
        info.tradeName = System.getProperty("wepay.tradeName", "咖啡豆 500g");
        info.tradeTime = System.getProperty("wepay.tradeTime", "2026-12-15 18:00:00");
        // Long.parseLong throws on a non-numeric property, so a bad value fails onCreate.
        info.tradeAmount = Long.parseLong(System.getProperty("wepay.tradeAmount", "12345"));
        info.currency = System.getProperty("wepay.currency", "CNY");
        info.notifyUrl = System.getProperty("wepay.notifyUrl", "http://127.0.0.1/notify");

        error = WePay.pay(this, info, REQUEST_PAY);
        if (error != null) {
            System.out.println("WePay.pay returned: " + error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not looked at; a reply without data leaves result null.
        if (requestCode == REQUEST_PAY && data != null) {
            result = (TradeResultInfo) data.getSerializableExtra(WePay.PAY_RESULT);
            System.out.println("host received " + WePay.PAY_RESULT + ": " + new Gson().toJson(result));
        }
    }
}
