/*
 * Handles the reply to a request that signs a bound bank card picked in a card-selection fragment.
 * onStart checks the network and shows a progress view, and onFinish hides it. A password or SMS
 * confirmation code commits the picked index to the shared pay context, resets the bind, CVV,
 * validity and auth fields, and leaves the rotate fragment. A sign-failure code or a failed
 * request instead restores the previous selection; sign failure also shows SignFailFragment.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.BankCardHolder;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.widget.CpToast;

final class BindCardSignHandler extends ResultHandler<BindCardResult> {

	final BankCardChooseListener owner;

	/**
	 * Index of the card just picked; it is written to payContext.bankCardIndex only on a
	 * confirmation code, so until then the context still holds the earlier choice.
	 */
	private final int bankIndex;
	private final BankCardSelectFragment rotateFragment;

	BindCardSignHandler(BankCardChooseListener aOwner, final BankCardSelectFragment aRotateFragment, final int aBankIndex) {
		owner = aOwner;
		bankIndex = aBankIndex;
		rotateFragment = aRotateFragment;
	}

	@Override
	protected final void onFailure(int err, String errMsg) {
		super.onFailure(err, errMsg);
		CpToast.makeTextNearView(errMsg, owner.fragment.getView()).show();
		// Restores the list selection to the card committed before this attempt, because bankIndex
		// was never stored on failure.
		rotateFragment.updateSelection(owner.fragment.payContext.bankCardIndex);
	}

	@Override
	protected final void onFinish() {
		owner.fragment.activity.dismissProgress();
	}

	@Override
	protected final boolean onStart() {
		// Returns false without showing progress when there is no network, and true once the
		// progress view is shown.
		if (!owner.fragment.activity.checkNetWork()) {
			owner.fragment.activity.dismissProgress();
			return false;
		}
		owner.fragment.activity.showNetProgress(null, owner.fragment.getView());
		return true;
	}

	@Override
	protected final void onSuccess(BindCardResult result, String requestId) {
		// A null result or missing processResDto changes nothing here.
		if (result == null || result.processResDto == null) {
			return;
		}

		if (ProcessCodeChecker.isPayPwdConfirm(result.processResDto.processCode) || ProcessCodeChecker.isSmsConfirm(result.processResDto.processCode)) {
			owner.fragment.payContext.processResult.update(result, true);
			owner.fragment.payContext.processState = "signByBindBankCard";
			owner.fragment.payContext.bankCardIndex = bankIndex;
			// Chained assignment clears both the CVV and the validity fields.
			owner.fragment.payContext.bankCardCvv = owner.fragment.payContext.bankCardValid = null;
			owner.fragment.payContext.bindInfo = new BankCardHolder();
			owner.fragment.payContext.autoNext = true;
			owner.fragment.payContext.authInfo = null;

			owner.fragment.activity.backRotateFragment(false);
		}
		// 签约失败 sign_failed
		else if (ProcessCodeChecker.isSignFail(result.processResDto.processCode)) {
			// Reverts the selection as in onFailure, then stores the failure message in the shared
			// result before showing SignFailFragment.
			rotateFragment.updateSelection(owner.fragment.payContext.bankCardIndex);
			owner.fragment.payContext.processResult.processResDto.signFailMessage = result.processResDto.signFailMessage;

			owner.fragment.activity.startFadeInOutFragment(new SignFailFragment());
		}
	}

}
