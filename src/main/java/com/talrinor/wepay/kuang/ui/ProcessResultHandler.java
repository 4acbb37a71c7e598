/*
 * Handles the bind-card process lookup for a WePayStartTask. Without network it closes the
 * activity and refuses to start. Success and failure both defer their work to a timer lasting the
 * task's remaining delay: ProcessResultTimer routes to the next page, and ProcessFailTimer shows
 * the error. onFinish resets the task's start time before calling finishStep.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.BindCardResult;

final class ProcessResultHandler extends ResultHandler<BindCardResult> {
	final WePayStartTask owner;

	ProcessResultHandler(WePayStartTask owner) {
		this.owner = owner;
	}

	@Override
	protected final boolean onStart() {
		if (!this.owner.activity.checkNetWork()) {
			this.owner.activity.finish();
			return false;
		}
		return true;
	}

	@Override
	protected final void onFinish() {
		WePayStartTask.resetStartTime(this.owner);
		this.owner.finishStep();
	}

	@Override
	protected final void onFailure(int code, String error) {
		long delay = WePayStartTask.getRemainingDelay(this.owner);
		// Duration and interval are equal, so the error appears only once the remaining delay has
		// elapsed.
		new ProcessFailTimer(this, delay, delay, error).start();
	}

	@Override
	protected final void onSuccess(BindCardResult data, String message) {
		long delay = WePayStartTask.getRemainingDelay(this.owner);
		new ProcessResultTimer(this, delay, delay, data, message).start();
	}
}
