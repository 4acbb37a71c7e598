package com.talrinor.wepay.kuang.ui;

import android.view.View;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.PayResponse;
import com.talrinor.wepay.widget.CpToast;

/**
 * Handles the reply to verifyBindCode submitted from ConfirmFragment.
 */
final class PaySubmitResultHandler extends ResultHandler<PayResponse> {
    final ConfirmFragment fragment;

    PaySubmitResultHandler(ConfirmFragment paramConfirmFragment) {
        this.fragment = paramConfirmFragment;
    }

    @Override
    protected final void onFailure(int paramInt, String paramString) {
        this.fragment.actionBar.showOperateButton();
        CpToast.makeTextNearView(paramString, this.fragment.getView()).show();
    }

    protected final void onFinish() {
        this.fragment.actionBar.setOperateEnabled(true);
        this.fragment.activity.dismissProgress();
    }

    /**
     * When offline, returning false cancels the request. Otherwise the operate button is disabled
     * until onFinish re-enables it, whatever the outcome.
     */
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
    protected final void onSuccess(PayResponse payResponse, String paramString) {
        PaySubmitResultHandler payPwdCheckResultHandler = this;
        // A reply is ignored when the fragment is detached or the reply or its processResDto is
        // null.
        if (payPwdCheckResultHandler.fragment.isAdded() && payResponse != null && payResponse.processResDto != null) {
            payPwdCheckResultHandler.fragment.activity.dismissProgress();
            payPwdCheckResultHandler.fragment.payContext.payResult = payResponse;

            // Both success and failure go to PayResultFragment with tradeResult filled in. Only a
            // verification failure keeps the user on this screen.
            if (payPwdCheckResultHandler.fragment.payContext.payResult.isPaySuccess()) {
                payPwdCheckResultHandler.fragment.payContext.tradeResult = payPwdCheckResultHandler.fragment.payContext.payResult.getTradeRestultInfo();
                payPwdCheckResultHandler.fragment.activity.startFragment(new PayResultFragment());
            } else if (payPwdCheckResultHandler.fragment.payContext.payResult.isPayFail()) {
                payPwdCheckResultHandler.fragment.payContext.tradeResult = payPwdCheckResultHandler.fragment.payContext.payResult.getTradeRestultInfo();
                payPwdCheckResultHandler.fragment.activity.startFragment(new PayResultFragment());
            } else if (payPwdCheckResultHandler.fragment.payContext.payResult.isPayVerifyFail()) {
                // The error goes on the specific field the server names, and focus moves there.
                if (payPwdCheckResultHandler.fragment.payContext.payResult.isBirthdayError()) {
                    payPwdCheckResultHandler.fragment.birthdayInput.showError(payPwdCheckResultHandler.fragment.payContext.payResult.processResDto.payResultMessage);
                    payPwdCheckResultHandler.fragment.birthdayInput.requestFocus();


                } else if (payPwdCheckResultHandler.fragment.payContext.payResult.isPayPwdError()) {
                    payPwdCheckResultHandler.fragment.payPwdInput.getPayCodeEdit().showError(payPwdCheckResultHandler.fragment.payContext.payResult.processResDto.payResultMessage);
                    payPwdCheckResultHandler.fragment.payPwdInput.getPayCodeEdit().requestFocus();

                } else if (payPwdCheckResultHandler.fragment.payContext.payResult.isSMSError()) {
                    payPwdCheckResultHandler.fragment.smsInput.getCheckCodeEdit().showError(payPwdCheckResultHandler.fragment.payContext.payResult.processResDto.payResultMessage);
                    payPwdCheckResultHandler.fragment.smsInput.getCheckCodeEdit().requestFocus();
                } else {
                    // 校验信息未通过，聚焦到生日输入框
                    payPwdCheckResultHandler.fragment.birthdayInput.requestFocus();


                    // 短信输入框显示
                    if (payPwdCheckResultHandler.fragment.smsInput.getVisibility() == View.VISIBLE) {
                        payPwdCheckResultHandler.fragment.smsInput.getCheckCodeEdit().showError((String) null);
                    }

                    // 密码输入框显示
                    if (payPwdCheckResultHandler.fragment.payPwdInput.getVisibility() == View.VISIBLE) {
                        payPwdCheckResultHandler.fragment.payPwdInput.getPayCodeEdit().showError((String) null);
                    }
                    // 显示后台返回的错误信息
                    payPwdCheckResultHandler.fragment.birthdayInput.showErrorAndClear(payPwdCheckResultHandler.fragment.payContext.payResult.processResDto.payResultMessage);
                }

            }
        }
    }
}
