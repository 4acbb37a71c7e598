/*
 * Checks a TradeInfo and, if it passes, opens WePayActivity for a result. pay() first runs
 * validateTradeInfo, which returns the localized message of the first failing field or null. Only
 * on null does it replace empty optional strings with "" and send the object under the TRADE_INFO
 * extra. The outcome returns to the calling activity's onActivityResult with the given
 * requestCode.
 */
package com.talrinor.wepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrinor.wepay.util.CardValidator;
import com.talrinor.wepay.kuang.ui.WePayActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class WePay {

	public static final String PAY_RESULT = "payResult";
	public static final String TRADE_INFO = "tradeInfo";
	
	/**
	 * 参数有错误时返回错误信息， 否则启动支付页面并返回null
	 */
	public static String pay(Activity activity, TradeInfo info, int requestCode) {
		String verifyMsg = validateTradeInfo(activity.getApplicationContext(), info);
		if (!TextUtils.isEmpty(verifyMsg)) return verifyMsg;
		
		// These optional fields are turned from null into "", so the payment screen gets non-null
		// strings for them. The required fields are already known to be non-empty here.
		if(TextUtils.isEmpty(info.token))
			info.token = "";
		if(TextUtils.isEmpty(info.merchantJdPin))
			info.merchantJdPin = "";
		if(TextUtils.isEmpty(info.merchantOuterOrderNum))
			info.merchantOuterOrderNum = "";
		if(TextUtils.isEmpty(info.merchantUserId))
			info.merchantUserId = "";
		if(TextUtils.isEmpty(info.merchantMobile))
			info.merchantMobile = "";
		if(TextUtils.isEmpty(info.merchantRemark))
			info.merchantRemark = "";
		if(TextUtils.isEmpty(info.tradeDescription))
			info.tradeDescription = "";

		// The Intent is built only after validation succeeds, so a failing TradeInfo never starts
		// the screen.
		Intent intent = new Intent();
		intent.setClass(activity, WePayActivity.class);
		
		intent.putExtra(TRADE_INFO, info);
		activity.startActivityForResult(intent, requestCode);
		
		return null;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the caller sees only one
	 * message at a time. merchantMobile may be empty, but when present it must pass
	 * CardValidator.isValidMobile.
	 */
	private static String validateTradeInfo(Context context, TradeInfo info) {
		if (TextUtils.isEmpty(info.merchantSign))
			return context.getResources().getString(R.string.wepay_verify_merchantsign_error);
		
		if(!TextUtils.isEmpty(info.merchantMobile) && !CardValidator.isValidMobile(info.merchantMobile))
			return context.getResources().getString(R.string.wepay_verify_mobile_error);
		
		if (TextUtils.isEmpty(info.merchantNum))
			return context.getResources().getString(R.string.wepay_verify_merchantnum_error);
		
		if (TextUtils.isEmpty(info.tradeNum))
			return context.getResources().getString(R.string.wepay_verify_tradenum_error);

		if (TextUtils.isEmpty(info.tradeName))
			return context.getResources().getString(R.string.wepay_verify_tradename_error);
		
		if (info.tradeTime == null)
			return context.getResources().getString(R.string.wepay_verify_tradetime_error);
		
		// tradeTime must start with text that parses as yyyy-MM-dd HH:mm:ss. Any ParseException
		// maps to the same tradetime message as a null value.
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sf.parse(info.tradeTime);
		} catch (ParseException e) {
			return context.getResources().getString(R.string.wepay_verify_tradetime_error);
		}
		
		if (info.tradeAmount <= 0)
			return context.getResources().getString(R.string.wepay_verify_tradeamount_error);
		
		if (TextUtils.isEmpty(info.currency))
			return context.getResources().getString(R.string.wepay_verify_currency_error);
		
		if (TextUtils.isEmpty(info.notifyUrl))
			return context.getResources().getString(R.string.wepay_verify_notifyUrl_error);
		
		return null;
	}
}
