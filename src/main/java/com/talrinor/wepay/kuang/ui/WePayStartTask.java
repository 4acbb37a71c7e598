/*
 * Runs the payment startup in two steps for WePayActivity. onStart finishes the activity when
 * there is no network; otherwise it records startTime and shows SplashFragment. Step 1 fetches an
 * SDK certificate signed from the session id and passes the reply to CertResultHandler. Step 2
 * submits the activity's trade info with ProcessResultHandler. getRemainingDelay measures what is
 * left of a two-second splash, and onFinish and resetStartTime zero startTime.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.StepTask;
import com.talrinor.wepay.app.SessionUtil;
import com.talrinor.wepay.kuang.bind.BankCardSignService;

import talrinor.app.server.util.Md5Util;

final class WePayStartTask extends StepTask {
	long startTime = 0;
	final  WePayActivity activity;

	WePayStartTask(WePayActivity activity)
	{	
		super();this.activity = activity;
	}

	@Override
	protected final void onStep1Start() {
		String guid = SessionUtil.getSessionId();
		// With no session id the signature stays null, and the certificate is still requested.
		String signature = null;
		if (guid != null) {
			signature = Md5Util.md5Lower32("", guid, "");
		}
		BankCardSignService service = new BankCardSignService(activity);
		service.fetchSdkCertificate(signature, new CertResultHandler(this, guid));
	}

	@Override
	protected final void onStep2Start() {
		BankCardSignService service = new BankCardSignService(activity);
		service.submitTrade(activity.data.tradeInfo, new ProcessResultHandler(this));
	}

	@Override
	protected final boolean onStart() {
		if (!activity.checkNetWork()) {
			activity.finish();
			return false;
		}
		startTime = System.currentTimeMillis();
		// 显示 Logo
		final SplashFragment splash = new SplashFragment();
		activity.startFirstFragment(splash);
		return true;
	}

	@Override
	protected final void onFinish() {
		startTime = 0;
	}

	// Time left of the two seconds counted from onStart, never below zero
	static long getRemainingDelay(WePayStartTask task) {
		// Started 500 ms ago gives 1500; started 2600 ms ago gives -600, clamped to 0. After
		// startTime is reset to 0, the result is always clamped to 0.
		long delay = 2000L - (System.currentTimeMillis() - task.startTime);
		if (delay < 0L) {
			delay = 0L;
		}
		return delay;
	}

	static void resetStartTime(WePayStartTask task) {
		task.startTime = 0L;
	}
}
