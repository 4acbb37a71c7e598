/*
 * Handles the server's reply when the user on the password screen asks to switch to SMS
 * confirmation. A reply with a password or SMS confirmation code replaces the process result,
 * refreshes the current screen and opens a new ConfirmFragment with autoNext set. A sign-failure
 * code stores its message and fades to SignFailFragment. Any other code, a null result or a
 * detached fragment gets nothing beyond the base onSuccess.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.widget.CpToast;

final class PayPwdCheckResultHandler extends ResultHandler<BindCardResult> {
    final ConfirmFragment fragment;

    PayPwdCheckResultHandler(ConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final void onFailure(int code, String message) {
        CpToast.makeTextNearView(message, this.fragment.getView()).show();
    }

    protected final void onFinish() {
        this.fragment.activity.dismissProgress();
        this.fragment.checkCodeSwitchText.setEnabled(true);
    }

    /**
     * With no network, progress is dismissed and false is returned. Otherwise the switch link is
     * disabled while the request runs, and onFinish enables it again.
     */
    protected final boolean onStart() {
        if (!this.fragment.activity.checkNetWork()) {
            this.fragment.activity.dismissProgress();
            return false;
        } else {
            this.fragment.checkCodeSwitchText.setEnabled(false);
            this.fragment.activity.showNetProgress(null, this.fragment.getView());
            return true;
        }
    }

    @Override
    protected final void onSuccess(BindCardResult bindCardResult, String message) {
        super.onSuccess(bindCardResult, message);
        if (this.fragment.isAdded() && bindCardResult != null)
            if (bindCardResult.processResDto != null) {

                if (ProcessCodeChecker.isPayPwdConfirm(bindCardResult.processResDto.processCode) || ProcessCodeChecker.isSmsConfirm(bindCardResult.processResDto.processCode)) {
                    this.fragment.payContext.processResult.update(bindCardResult, true);
                    this.fragment.refreshViews();
                    // autoNext is set after this screen's refreshViews has run, so the SMS
                    // auto-send in refreshViews happens on the next refresh, not on this one.
                    this.fragment.payContext.autoNext = true;
                    this.fragment.activity.startRotateFragment(true,
                            new ConfirmFragment());
                    return;
                }
                if (ProcessCodeChecker.isSignFail(bindCardResult.processResDto.processCode)) {
                    this.fragment.payContext.processResult.processResDto.signFailMessage = bindCardResult.processResDto.signFailMessage;
                    this.fragment.activity.startFadeInOutFragment(new SignFailFragment());
                }

            }
    }
}
