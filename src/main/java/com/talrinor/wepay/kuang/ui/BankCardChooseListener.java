/*
 * Handles a card picked in the saved-card list opened from the confirm screen. The index selects a
 * card from the process result's bound-card list. A card that still needs its CVV or validity goes
 * to CompleteInfoFragment. Any other card is marked as selected in the list and signed through
 * BankCardSignService, and BindCardSignHandler receives this listener, the list and the index.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.wepay.kuang.bind.BankCardSignService;
import com.talrinor.wepay.kuang.model.BankCardInfo;

final class BankCardChooseListener implements BankCardSelectFragment.OnCardSelectListener {
    final ConfirmFragment fragment;
    private final BankCardSelectFragment selectFragment;

    BankCardChooseListener(ConfirmFragment fragment,
                           BankCardSelectFragment selectFragment) {
        this.fragment = fragment;
        this.selectFragment = selectFragment;
    }

    @Override
    public final void onCardSelected(int index) {
        // The index must fall within the bound-card list, since it is used here without a range
        // check.
        BankCardInfo bankCard = fragment.payContext.processResult.userBindBankCardResDtoList.get(index);
        //如果需要补全CVV或有效期的信息
        if (bankCard.needCompleteCVV || bankCard.needUpdateValid) {
            //打开补充
            CompleteInfoFragment completeInfoFragment = new CompleteInfoFragment(index,
                    "choosebank");
            fragment.activity.startDialogFragment(completeInfoFragment);

        } else {
            selectFragment.updateSelection(index);
            new BankCardSignService(fragment.activity).bindSavedCard(fragment.payContext.cardHolderMobile, null, null,
                    bankCard, fragment.payContext.tradeInfo, false, new BindCardSignHandler(this,
                            selectFragment, index));
        }

    }
}
