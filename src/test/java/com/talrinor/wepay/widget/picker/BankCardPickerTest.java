/*
 * Checks BankCardPicker's two linked wheels: a card-type wheel and a bank wheel whose entries
 * follow the chosen type's support flags. One listener records every change and another every
 * confirmed choice. The test walks a choice, confirms it with txt_select_bank, and then checks
 * that setDefaultWheelPosition moves both wheels before the picker is shown again.
 */
package com.talrinor.wepay.widget.picker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.talrinor.wepay.R;
import com.talrinor.wepay.kuang.model.BankCardBinResponse;
import com.talrinor.wepay.kuang.model.BankInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the bank picker offers the banks that support the chosen card type. */
@RunWith(RobolectricTestRunner.class)
public class BankCardPickerTest {

    static BankInfo bank(String name, String code, boolean credit, boolean debit) {
        BankInfo bank = new BankInfo();
        bank.bankName = name;
        bank.bankCodeEn = code;
        bank.supportCredit = credit;
        bank.supportDebit = debit;
        return bank;
    }

    static String describe(BankCardBinResponse card) {
        return card.bankCodeEn + " " + card.bankCardType + " " + card.getBankName();
    }

    @Test
    public void offersTheBanksOfTheChosenCardTypeAndReportsTheChoice() {
        BankCardPicker picker = new BankCardPicker(Robolectric.setupActivity(Activity.class), null);
        // BC takes only credit, ICBC only debit and CMB both, so the credit list is BC, CMB and
        // the debit list ICBC, CMB, each in input order.
        picker.setBankList(Arrays.asList(bank("中国银行", "BC", true, false), bank("工商银行", "ICBC", false, true),
                bank("招商银行", "CMB", true, true)));
        List<BankCardBinResponse> changed = new ArrayList<>();
        List<BankCardBinResponse> selected = new ArrayList<>();
        // changed gets every wheel move and selected only confirmed picks, so the test reads the
        // last of changed and the entries of selected in order.
        picker.setonBankCardChangeListener(changed::add);
        picker.setOnBankCardSelectListener(selected::add);
        WheelView types = picker.findViewById(R.id.picker_bankcard_type);
        WheelView banks = picker.findViewById(R.id.picker_bank);

        picker.show();
        // Types are listed credit first, and the wheel starts there, so the bank wheel first shows
        // the credit banks.
        assertEquals("[信用卡, 储蓄卡]", Arrays.toString(types.getDisplayedValues()));
        assertEquals("[中国银行, 招商银行]", Arrays.toString(banks.getDisplayedValues()));
        types.setCurrentItem(1);
        assertEquals("[工商银行, 招商银行]", Arrays.toString(banks.getDisplayedValues()));
        banks.setCurrentItem(1);
        // Index 1 of the debit list is CMB, so the latest change reports CMB with DEBIT.
        assertEquals("CMB DEBIT 招商银行", describe(changed.get(changed.size() - 1)));
        picker.findViewById(R.id.txt_select_bank).performClick();
        assertEquals("CMB DEBIT 招商银行", describe(selected.get(0)));

        // The card already chosen puts the wheels on its type and bank, also when shown again.
        BankCardBinResponse chosen = new BankCardBinResponse();
        chosen.bankCodeEn = "CMB";
        chosen.bankCardType = "CREDIT";
        picker.setDefaultWheelPosition(chosen);
        picker.show();
        // CMB credit puts the type wheel on 0 and the bank wheel on 1, CMB's place in the credit
        // list BC, CMB.
        assertEquals("0 1", types.getCurrentItem() + " " + banks.getCurrentItem());
        picker.findViewById(R.id.txt_select_bank).performClick();
        // The confirmation adds a second entry to selected and leaves the first one as it was.
        assertEquals("CMB CREDIT 招商银行", describe(selected.get(1)));
    }
}
