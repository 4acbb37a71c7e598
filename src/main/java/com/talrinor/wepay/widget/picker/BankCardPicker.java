/*
 * Picker with two linked wheels: card type (credit or debit) and bank. Changing the type refills
 * the bank wheel with the entries of bankList that support that type. Bank wheel changes and the
 * confirm click then each build a BankCardBinResponse for their listener. currentBanks is shared
 * between the type listener and both response builders, so bank indexes are valid only for the
 * list the type listener last built. setBankList must come before show or setDefaultWheelPosition,
 * because filtering reads bankList.
 */
package com.talrinor.wepay.widget.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talrinor.wepay.R;
import com.talrinor.wepay.kuang.model.BankCardBinResponse;
import com.talrinor.wepay.kuang.model.BankCardUtils;
import com.talrinor.wepay.kuang.model.BankInfo;
import com.talrinor.wepay.util.CollectionUtils;
import com.talrinor.wepay.widget.picker.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class BankCardPicker extends LinearLayout {

    /**
     * Wheel index 0 is credit and index 1 is debit. Every listener maps these indexes to "CREDIT"
     * and "DEBIT" in that order.
     */
    private final String[] cardTypes = {"信用卡", "储蓄卡"};
    private WheelView cardTypeWheel = null;
    private WheelView bankWheel = null;
    private List<BankInfo> bankList = null;
    private OnBankCardSelectListener selectListener;
    private OnBankCardChangeListener changeListener;
    /**
     * Remembered by setDefaultWheelPosition and applied again by show and by a switch back to the
     * default type.
     */
    private int defaultTypeIndex = 0;
    private int defaultBankIndex = 0;

    public BankCardPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    @SuppressLint("NewApi")
    public BankCardPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wepay_bankcard_select, this, true);
        cardTypeWheel = (WheelView) view.findViewById(R.id.picker_bankcard_type);
        bankWheel = (WheelView) view.findViewById(R.id.picker_bank);
        view.findViewById(R.id.txt_select_bank).setOnClickListener(confirmClickListener);

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), cardTypes);
        adapter.setItemResource(R.layout.wepay_cp_picker_bank);
        adapter.setItemTextResource(R.id.txt_picker);

        cardTypeWheel.addChangingListener(cardTypeChangeListener);
        cardTypeWheel.setViewAdapter(adapter);
        cardTypeWheel.setVisibleItems(3);
        cardTypeWheel.setCurrentItem(0);
        bankWheel.addChangingListener(bankChangeListener);

    }

    /**
     * 选择类型切换
     */
    private OnWheelChangedListener cardTypeChangeListener = new OnWheelChangedListener() {
        @Override
        public final void onChanged(int index) {
            String[] bankNames = null;
            // An index other than 0 or 1 leaves bankNames null, and currentBanks is not changed.
            if (index == 0) {
                currentBanks = filterBanksByType("CREDIT");
                bankNames = new String[currentBanks.size()];
                for (int i = 0; i < currentBanks.size(); i++) {
                    bankNames[i] = currentBanks.get(i).bankName;
                }
            } else if (index == 1) {
                currentBanks = filterBanksByType("DEBIT");
                bankNames = new String[currentBanks.size()];
                for (int i = 0; i < currentBanks.size(); i++) {
                    bankNames[i] = currentBanks.get(i).bankName;
                }

            }

            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), bankNames);
            adapter.setItemResource(R.layout.wepay_cp_picker_bank);
            adapter.setItemTextResource(R.id.txt_picker);
            bankWheel.setViewAdapter(adapter);
            bankWheel.setVisibleItems(3);
            // The default bank is restored only on the default type. For example, with defaults
            // type 1 and bank 4, switching to credit selects bank 0, and switching back to debit
            // selects bank 4 again.
            if (defaultTypeIndex == index) {
                bankWheel.setCurrentItem(defaultBankIndex);
            } else {
                bankWheel.setCurrentItem(0);
            }
        }
    };

    /**
     * Always returns a new list in bankList order. It is empty when bankList is null or empty, or
     * when the type is neither "CREDIT" nor "DEBIT". A bank that supports both types appears in
     * both results.
     */
    private List<BankInfo> filterBanksByType(String cardType) {
        List<BankInfo> banks = new ArrayList<BankInfo>();
        if ("CREDIT".equals(cardType)) {
            if (!CollectionUtils.isEmpty(bankList)) {
                for (BankInfo bankInfo : bankList) {
                    if (bankInfo.supportCredit) {
                        banks.add(bankInfo);
                    }
                }
            }
        } else if ("DEBIT".equals(cardType)) {
            if (!CollectionUtils.isEmpty(bankList)) {
                for (BankInfo bankInfo : bankList) {
                    if (bankInfo.supportDebit) {
                        banks.add(bankInfo);
                    }
                }
            }
        }
        return banks;
    }

    /**
     * Null until the first type change. After that it is replaced on every type change.
     */
    private List<BankInfo> currentBanks = null;
    private OnWheelChangedListener bankChangeListener = new OnWheelChangedListener() {
        @Override
        public final void onChanged(int index) {
            BankCardBinResponse cardResponse = new BankCardBinResponse();
            // The type is read from the type wheel and the bank from bankWheel's current item, not
            // from the index argument.
            if (cardTypeWheel.getCurrentItem() == 0) {
                cardResponse.bankCardType = "CREDIT";
            } else if (1 == cardTypeWheel.getCurrentItem()) {
                cardResponse.bankCardType = "DEBIT";
            }

            if (currentBanks != null) {
                // Indexes currentBanks by the bank wheel position. This depends on the wheel
                // showing the adapter built from the same list.
                cardResponse.bankCodeEn = currentBanks.get(bankWheel.getCurrentItem()).bankCodeEn;
                BankInfo bankInfo = currentBanks.get(bankWheel.getCurrentItem());
                cardResponse.setBankInfo(bankInfo);
            }
            if (changeListener != null) {
                changeListener.onBankCardChanged(cardResponse);
            }

        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BankCardBinResponse cardResponse = new BankCardBinResponse();
            if (cardTypeWheel.getCurrentItem() == 0) {
                cardResponse.bankCardType = "CREDIT";
            } else if (1 == cardTypeWheel.getCurrentItem()) {
                cardResponse.bankCardType = "DEBIT";
            }
            // With an empty or null bank list, the response carries only the card type and no
            // bank.
            if (!CollectionUtils.isEmpty(currentBanks)) {
                cardResponse.bankCodeEn = currentBanks.get(bankWheel.getCurrentItem()).bankCodeEn;
                BankInfo bankInfo = currentBanks.get(bankWheel.getCurrentItem());
                cardResponse.setBankInfo(bankInfo);
            }
            if (selectListener != null) {
                selectListener.onBankCardSelected(cardResponse);
            }
        }
    };

    /**
     * 设置银行卡列表
     */
    public void setBankList(List<BankInfo> banklist) {
        // Stores the caller's list itself. Later filtering reads it, so changes made to it
        // afterwards show on the next type change.
        this.bankList = banklist;
    }

    /**
     * Rebuilds the type adapter and selects the stored defaults each time the picker is shown.
     */
    public final void show() {
        setVisibility(View.VISIBLE);

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), cardTypes);
        adapter.setItemResource(R.layout.wepay_cp_picker_bank);
        adapter.setItemTextResource(R.id.txt_picker);

        cardTypeWheel.setViewAdapter(adapter);
        cardTypeWheel.setVisibleItems(3);
        cardTypeWheel.setCurrentItem(defaultTypeIndex);
        bankWheel.setCurrentItem(defaultBankIndex);
    }

    public final void hide() {
        setVisibility(View.GONE);
    }

    public void setDefaultWheelPosition(BankCardBinResponse cardResponse) {
        // 信用卡为0，储蓄卡为1
        defaultTypeIndex = BankCardUtils.isCreditCard(cardResponse.bankCardType) ? 0 : 1;
        defaultBankIndex = 0;
        // Filters with the raw bankCardType string. Any value other than "CREDIT" or "DEBIT" gives
        // an empty list, so the bank index stays 0.
        List<BankInfo> filterBanks = filterBanksByType(cardResponse.bankCardType);
        for (int i = 0; i < filterBanks.size(); i++) {
            // Calls equals on each filtered bank's code, so those codes must be non-null. When
            // codes repeat, the last match wins. For example, with codes A, B, B, the index
            // becomes 2.
            if (filterBanks.get(i).bankCodeEn.equals(cardResponse.bankCodeEn)) {
                defaultBankIndex = i;
            }
        }

        // set default wheel position
        cardTypeWheel.setCurrentItem(defaultTypeIndex);
        bankWheel.setCurrentItem(defaultBankIndex);
    }

    public void setOnBankCardSelectListener(OnBankCardSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnBankCardSelectListener {
        public void onBankCardSelected(BankCardBinResponse bankCardBinResponse);
    }

    /**
     * Replaces any earlier change listener. Passing null stops change callbacks.
     */
    public void setonBankCardChangeListener(OnBankCardChangeListener listener) {
        this.changeListener = listener;
    }

    public interface OnBankCardChangeListener {
        public void onBankCardChanged(BankCardBinResponse bankCardBinResponse);
    }

}
