/*
 * Handles the reply to a sign request made from a ConfirmClickListener's fragment. onStart checks
 * the network and shows progress, onFinish hides it, and a failure shows a toast near the
 * fragment's view. A password or SMS confirmation code merges the result into the shared pay
 * context, resets the bind info and restarts the SMS input countdown, leaving the user on the same
 * screen. A sign-failure code stores the failure message in the shared result and shows
 * SignFailFragment.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.BankCardHolder;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.widget.CpToast;

final class SignResultHandler extends ResultHandler<BindCardResult> {

    final ConfirmClickListener owner;

    SignResultHandler(ConfirmClickListener aOwner) {
        owner = aOwner;
    }

    @Override
    protected final void onFailure(int err, String errMsg) {
        super.onFailure(err, errMsg);
        CpToast.makeTextNearView(errMsg, owner.fragment.getView()).show();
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
        super.onSuccess(result, requestId);

        if (ProcessCodeChecker.isPayPwdConfirm(result.processResDto.processCode) || ProcessCodeChecker.isSmsConfirm(result.processResDto.processCode)) {
            owner.fragment.payContext.processResult.update(result, true);
            owner.fragment.payContext.bindInfo = new BankCardHolder();
            // Stays on the current fragment and restarts the SMS countdown, unlike the other sign
            // handlers, which change fragment on this code.
            owner.fragment.smsInput.startCountDown();
        }
        // 签约失败 sign_failed
        else if (ProcessCodeChecker.isSignFail(result.processResDto.processCode)) {
            owner.fragment.payContext.processResult.processResDto.signFailMessage = result.processResDto.signFailMessage;
            owner.fragment.activity.startFadeInOutFragment(new SignFailFragment());
        }
    }
}
