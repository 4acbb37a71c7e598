/*
 * Handles the result of submitting the confirmation code. onStart disables the next button and
 * shows progress, and onFinish enables the button again. onFailure shows the button and toasts the
 * message. On success the response is stored in payContext.payResult. A pay success or a pay
 * failure both move to PayResultFragment with the trade result. A verification failure keeps this
 * screen and marks the field the server reports.
 */
package com.talrinor.wepay.kuang.ui;

import android.view.View;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.PayResponse;
import com.talrinor.wepay.widget.CpToast;

final class PaySubmitResultHandler extends ResultHandler<PayResponse> {
    final ConfirmFragment fragment;

    PaySubmitResultHandler(ConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final void onFailure(int code, String message) {
        this.fragment.actionBar.showOperateButton();
        CpToast.makeTextNearView(message, this.fragment.getView()).show();
    }

    protected final void onFinish() {
        this.fragment.actionBar.setOperateEnabled(true);
        this.fragment.activity.dismissProgress();
    }

    protected final boolean onStart() {
        if (!this.fragment.activity.checkNetWork()) {
            this.fragment.activity.dismissProgress();
            return false;
        } else {
            this.fragment.actionBar.setOperateEnabled(false);
            this.fragment.activity.showNetProgress(null, this.fragment.getView());
            return true;
        }
    }

    @Override
    protected final void onSuccess(PayResponse payResponse, String message) {
        // A detached fragment, a null response or a missing processResDto leaves the screen and
        // payContext untouched here.
        if (this.fragment.isAdded() && payResponse != null && payResponse.processResDto != null) {
            this.fragment.activity.dismissProgress();
            this.fragment.payContext.payResult = payResponse;

            // Any outcome other than success, failure or verification failure only dismisses the
            // progress and stores payResult.
            if (this.fragment.payContext.payResult.isPaySuccess()) {
                this.fragment.payContext.tradeResult = this.fragment.payContext.payResult.getTradeRestultInfo();
                this.fragment.activity.startFragment(new PayResultFragment());
            } else if (this.fragment.payContext.payResult.isPayFail()) {
                this.fragment.payContext.tradeResult = this.fragment.payContext.payResult.getTradeRestultInfo();
                this.fragment.activity.startFragment(new PayResultFragment());
            } else if (this.fragment.payContext.payResult.isPayVerifyFail()) {
                // Birthday, password and SMS errors are tested in that order, and only the first
                // match shows the server's payResultMessage on its field and focuses it.
                if (this.fragment.payContext.payResult.isBirthdayError()) {
                    this.fragment.birthdayInput.showError(this.fragment.payContext.payResult.processResDto.payResultMessage);
                    this.fragment.birthdayInput.requestFocus();


                } else if (this.fragment.payContext.payResult.isPayPwdError()) {
                    this.fragment.payPwdInput.getPayCodeEdit().showError(this.fragment.payContext.payResult.processResDto.payResultMessage);
                    this.fragment.payPwdInput.getPayCodeEdit().requestFocus();

                } else if (this.fragment.payContext.payResult.isSMSError()) {
                    this.fragment.smsInput.getCheckCodeEdit().showError(this.fragment.payContext.payResult.processResDto.payResultMessage);
                    this.fragment.smsInput.getCheckCodeEdit().requestFocus();
                } else {
                    // 校验信息未通过，聚焦到生日输入框
                    this.fragment.birthdayInput.requestFocus();


                    // 短信输入框显示
                    if (this.fragment.smsInput.getVisibility() == View.VISIBLE) {
                        // showError(null) clears any earlier error on each visible secret field,
                        // so only the birthday input shows the server's message.
                        this.fragment.smsInput.getCheckCodeEdit().showError(null);
                    }

                    // 密码输入框显示
                    if (this.fragment.payPwdInput.getVisibility() == View.VISIBLE) {
                        this.fragment.payPwdInput.getPayCodeEdit().showError(null);
                    }
                    // 显示后台返回的错误信息
                    this.fragment.birthdayInput.showErrorAndClear(this.fragment.payContext.payResult.processResDto.payResultMessage);
                }

            }
        }
    }
}
