/*
 * Waits out a countdown with ticks ignored, then shows the stored message as a toast and finishes
 * the activity of the handler's start task. CertResultHandler starts it when certificate setup
 * fails.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.CountDownTimer;

import com.talrinor.wepay.widget.CpToast;

final class CertFailTimer extends CountDownTimer {

	final CertResultHandler handler;
	private final String message;

	CertFailTimer(CertResultHandler certResultHandler, long millisInFuture,
			long countDownInterval, String message) {
		super(millisInFuture, countDownInterval);
		this.handler = certResultHandler;
		this.message = message;
	}

	@Override
	public final void onFinish() {
		CpToast.makeText(this.message).show();
		this.handler.owner.activity.finish();
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
