/*
 * Same pattern as CertFailTimer, but owned by a ProcessResultHandler. When the countdown ends it
 * toasts the stored error and finishes the start task's activity; ticks are ignored.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.CountDownTimer;

import com.talrinor.wepay.widget.CpToast;

final class ProcessFailTimer extends CountDownTimer {

	final ProcessResultHandler handler;
	private final String message;

	ProcessFailTimer(ProcessResultHandler processResultHandler,
			long millisInFuture, long countDownInterval, String message) {
		super(millisInFuture, countDownInterval);
		this.handler = processResultHandler;
		this.message = message;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {
		CpToast.makeText(this.message).show();
		this.handler.owner.activity.finish();
	}
}
