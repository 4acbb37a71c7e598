/*
 * ConfirmFragment attaches this click handler to its SMS input. It looks up the saved card
 * currently selected, if any, and passes it with the trade context, auth info and trade info to
 * BankCardSignService.dispatchBindRequest. SignResultHandler receives the result.
 */
package com.talrinor.wepay.kuang.ui;

import android.view.View;

import com.talrinor.wepay.kuang.bind.BankCardSignService;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.util.CollectionUtils;

final class ConfirmClickListener implements View.OnClickListener {
    final ConfirmFragment fragment;

    ConfirmClickListener(ConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // If bankCardIndex is -1 or the bound-card list is empty, bankInfo stays null and the
        // request is sent without a saved card.
        BankCardInfo bankInfo = null;
        if (this.fragment.payContext.bankCardIndex != -1 && !CollectionUtils.isEmpty(this.fragment.payContext.processResult.userBindBankCardResDtoList)) {
            bankInfo = this.fragment.payContext.processResult.userBindBankCardResDtoList.get(this.fragment.payContext.bankCardIndex);
        }

        new BankCardSignService(this.fragment.activity).dispatchBindRequest(this.fragment.payContext, bankInfo, this.fragment.payContext.authInfo, this.fragment.payContext.tradeInfo, new SignResultHandler(ConfirmClickListener.this));
    }
}
