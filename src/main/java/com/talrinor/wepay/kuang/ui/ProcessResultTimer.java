/*
 * When the delay ends, it picks the first page of the card flow from the process result. A missing
 * result or missing process data is passed back to the handler's onFailure. Otherwise the result
 * and its processType are copied into the activity's shared data, and the process code selects
 * BindCardFragment or MobileFragment. For the select-card case it also sets the default card
 * index.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.CountDownTimer;

import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.util.CollectionUtils;

final class ProcessResultTimer extends CountDownTimer {

	final ProcessResultHandler handler;
	private final BindCardResult processResult;
	private final String message;

	ProcessResultTimer(ProcessResultHandler processResultHandler,
			long millisInFuture, long countDownInterval,
			BindCardResult bindCardResult, String message) {
		super(millisInFuture, countDownInterval);
		this.handler = processResultHandler;
		this.processResult = bindCardResult;
		this.message = message;
	}

	public final void onFinish() {
		// The user may have left while the timer ran; in that case no fragment is started.
		if (this.handler.owner.activity.isFinishing()) {
			return;
		}
		if ((this.processResult == null)
				|| (this.processResult.processResDto == null)) {
			// Code -1 goes through onFailure, which starts a ProcessFailTimer with the task's
			// remaining delay.
			this.handler.onFailure(-1, this.message);
			return;
		}
		this.handler.owner.activity.data.processResult = this.processResult;
		this.handler.owner.activity.data.processType = this.processResult.processResDto.processType;
		if (ProcessCodeChecker
				.isInputCardAndMobile(this.handler.owner.activity.data.processResult.processResDto.processCode)) {
			this.handler.owner.activity
					.startFirstFragment(new BindCardFragment());
			return;
		} else if (ProcessCodeChecker.isSelectBankCard(this.handler.owner.activity.data.processResult.processResDto.processCode)) {
			boolean isEmpty = CollectionUtils.isEmpty(handler.owner.activity.data.processResult.userBindBankCardResDtoList);
			if (!isEmpty) {
				// Preselect the bound card, falling back to the first one
				this.handler.owner.activity.data.bankCardIndex = this.handler.owner.activity.data.processResult
						.getInternalIndexByBankCardId();
				// Example: if getInternalIndexByBankCardId returns -1, the index becomes 0, the
				// list's first card. An empty list leaves bankCardIndex as it was, which is -1 by
				// default.
				if (this.handler.owner.activity.data.bankCardIndex == -1) {
					this.handler.owner.activity.data.bankCardIndex = 0;
				}
			}
			// A process code matching neither check starts no fragment.
			this.handler.owner.activity.startFirstFragment(new MobileFragment());
		}
	}

	public final void onTick(long millisUntilFinished) {
	}
}
