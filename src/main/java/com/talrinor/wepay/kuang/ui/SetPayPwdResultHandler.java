/*
 * Drives the UI around SetPayPwdFragment's set-password request. Without network it dismisses
 * progress and refuses to start. Otherwise it disables the operate button and shows progress, and
 * onFinish restores both. Errors are toasted near the fragment's view. A non-null result is stored
 * as the flow's payResult, and PayResultFragment is opened.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.PayResponse;
import com.talrinor.wepay.widget.CpToast;

final class SetPayPwdResultHandler extends ResultHandler<PayResponse> {
	final SetPayPwdFragment fragment;

	SetPayPwdResultHandler(SetPayPwdFragment setPayPwdFragment) {
		this.fragment = setPayPwdFragment;
	}

	@Override
	protected final boolean onStart() {
		if (!this.fragment.activity.checkNetWork()) {
			this.fragment.activity.dismissProgress();
			return false;
		}
		this.fragment.actionBar.setOperateEnabled(false);
		this.fragment.activity.showNetProgress(null, this.fragment.getView());
		return true;
	}

	@Override
	protected final void onFinish() {
		this.fragment.actionBar.setOperateEnabled(true);
		this.fragment.activity.dismissProgress();
	}

	@Override
	protected final void onFailure(int errorCode, String errMsg) {
		CpToast.makeTextNearView(errMsg, this.fragment.getView()).show();
	}

	@Override
	protected final void onSuccess(PayResponse result, String resultMsg) {
		// isAdded skips navigation if the fragment is no longer attached when the reply arrives; a
		// null result opens nothing.
		if ((this.fragment.isAdded()) && (result != null)) {
			this.fragment.flowData.payResult = result;
			this.fragment.activity.startFragment(new PayResultFragment());
		}

	}
}
