/*
 * Exercises the SDK's input widgets directly, without a host screen. Text is typed through each
 * field's Editable, so that whatever formatting or filtering the field applies to edits runs as it
 * would for its keyboard. The tests then compare the shown text, the cursor position, the value
 * getters and isValid. The bank-picker test also needs AppEnvironment initialised and a
 * KeyboardView with id keyboard_view in the activity before CPCardInfoInput gets its
 * KeyboardHelper. The message-hint test calls onDraw with a Canvas that records positions.
 */
package com.talrinor.wepay.widget.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.kuang.model.BankCardBinResponse;
import com.talrinor.wepay.kuang.model.BankInfo;
import com.talrinor.wepay.widget.KeyboardHelper;
import com.talrinor.wepay.widget.picker.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12: the checks and formatting of the card-number, mobile, ID-card, CVV and expiry fields, the
 * card-info form's bank picker and the titled message input.
 */
@RunWith(RobolectricTestRunner.class)
public class CardInputsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh activity as
     * context.
     */
    private final Activity context = Robolectric.setupActivity(Activity.class);

    /** Types at the cursor, one character at a time, as the SDK's keyboard does. */
    static String type(EditText field, String keys) {
        // Inserting at the selection start, not appending, matters once a field moves the cursor
        // itself: each key lands where the previous reformat left the cursor.
        for (char key : keys.toCharArray()) {
            field.getText().replace(field.getSelectionStart(), field.getSelectionStart(), String.valueOf(key));
        }
        return field.getText().toString();
    }

    @Test
    public void cardNumberAndMobileAreGroupedAsTypedAndCheckedWithoutTheSpaces() {
        CPBankCardInput card = new CPBankCardInput(context);
        // Twelve digits show as three groups of four and are not yet valid; the thirteenth digit
        // makes the number valid.
        assertEquals("6222 0202 0000", type(card, "622202020000"));
        assertFalse(card.isValid());
        assertEquals("6222 0202 0000 1", type(card, "1"));
        assertTrue(card.isValid());
        // 19 digits at most
        assertEquals("6222 0202 0000 1234 567", type(card, "2345678"));
        // Twenty digits were typed in all, 13 and then 7, and the last one, 8, was dropped at the
        // limit; getBankCardNum gives the digits without spaces.
        assertEquals("6222020200001234567", card.getBankCardNum());
        assertTrue(card.isValid());
        // Deleting a space alone deletes the digit before it; the cursor stays after the same digit.
        card.setSelection(5);
        card.getText().delete(4, 5);
        // Trace: the 2 at index 3 goes with the space, leaving 622020200001234567 regrouped by
        // four; the cursor sits just after 622, so the 9 typed next restores 19 digits as 6229
        // 0202 0000 1234 567.
        assertEquals("6220 2020 0001 2345 67", card.getText().toString());
        assertEquals(3, card.getSelectionStart());
        assertEquals("6229 0202 0000 1234 567", type(card, "9"));

        CPMobileInput mobile = new CPMobileInput(context);
        // Mobile numbers group 3-4-4; ten digits are invalid, and of the keys 09 only the 0 fits,
        // making eleven digits, so the 9 is dropped.
        assertEquals("138 0013 800", type(mobile, "1380013800"));
        assertFalse(mobile.isValid());
        assertEquals("138 0013 8000", type(mobile, "09"));
        assertEquals("13800138000", mobile.getMobile());
        assertTrue(mobile.isValid());
        mobile.setText("23800138000");
        // setText is formatted like typing; a full eleven digits starting with 2 must still be
        // invalid, so isValid checks more than the length.
        assertEquals("238 0013 8000", mobile.getText().toString());
        assertFalse(mobile.isValid());
    }

    @Test
    public void idCardCvvAndExpiryAreChecked() {
        CPIdcardInput id = new CPIdcardInput(context);
        // Per these cases an ID has 18 characters, the last of which may be X in either case, or
        // 15 digits. A * may stand for an inner character, but the first and last characters must
        // be shown. A final X is accepted only in the 18-character form.
        for (String valid : new String[] {"110101199001011234", "11010119900101123X", "11010119900101123x",
                "110101900101123", "1****************4", "1****************X", "1*************3"}) {
            id.setText(valid);
            assertTrue(valid, id.isValid());
        }
        for (String invalid : new String[] {"11010119900101123", "1101011990010112", "X10101199001011234",
                "1101011990X1011234", "1*************X", "11010119900101****"}) {
            id.setText(invalid);
            assertFalse(invalid, id.isValid());
        }
        id.setText("");
        // Of the keys 1a*X- only 1, * and X are kept.
        assertEquals("1*X", type(id, "1a*X-"));

        CPCVVInput cvv = new CPCVVInput(context);
        // Two digits are not yet valid; of the keys 34 only the 3 fits, so three digits is the
        // full and valid length.
        assertEquals("12", type(cvv, "12"));
        assertFalse(cvv.isValid());
        assertEquals("123", type(cvv, "34"));
        assertTrue(cvv.isValid());

        CPValidInput valid = new CPValidInput(context);
        assertEquals("12", type(valid, "12"));
        // The slash is put between month and year, a fifth digit is dropped, and getValid returns
        // MMYY without it: 1228, month 12, year 28.
        assertEquals("12/28", type(valid, "28"));
        assertEquals("12/28", type(valid, "9"));
        assertEquals("1228 12 28", valid.getValid() + " " + valid.getValidMonth() + " " + valid.getValidYear());
        assertTrue(valid.isValid());
        // Deleting the last year digit and then the first leaves 12/, which the field is expected
        // to trim back to 12.
        valid.getText().delete(4, 5);
        valid.getText().delete(3, 4);
        assertEquals("12", valid.getText().toString());
        valid.setText("");
        // The typed a is dropped and only one slash remains; month 13 makes the field invalid and
        // getValidMonth null, and 00 below fails too, while 12 above passed.
        assertEquals("13/28", type(valid, "1a3/28"));
        assertFalse(valid.isValid());
        assertNull(valid.getValidMonth());
        valid.setText("");
        assertEquals("00/28", type(valid, "0028"));
        assertFalse(valid.isValid());
    }

    @Test
    public void cardInfoInputLetsThePickerChooseABankTheBinDoesNotName() {
        AppEnvironment.initEnvironment(context.getApplication());
        // The KeyboardView must already be the activity's content under keyboard_view, because the
        // KeyboardHelper is given only the activity and that id.
        KeyboardView keys = new KeyboardView(context, null);
        keys.setId(R.id.keyboard_view);
        context.setContentView(keys);
        CPCardInfoInput input = new CPCardInfoInput(context);
        input.setKeyBoard(new KeyboardHelper(context, R.id.keyboard_view));
        BankInfo bank = new BankInfo();
        bank.bankCodeEn = "CMB";
        bank.bankName = "招商银行";
        bank.supportDebit = true;
        input.setBankList(Collections.singletonList(bank));
        BankCardBinResponse bin = new BankCardBinResponse();
        bin.bankCodeEn = "ICBC";
        bin.bankCardType = "DEBIT";
        // The BIN names ICBC, which is not in the one-bank list of CMB, and the picker is expected
        // to be open at once.
        input.setBankcardBin(bin);
        View picker = input.findViewById(R.id.layout_picker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // No bank takes credit cards: select keeps the picker open.
        input.findViewById(R.id.txt_select_bank).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertNull(input.getBankCodeEn());
        ((WheelView) input.findViewById(R.id.picker_bankcard_type)).setCurrentItem(1);
        input.findViewById(R.id.txt_select_bank).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        // The picked bank replaces the BIN's ICBC, and the card type follows the type wheel.
        assertEquals("CMB DEBIT", input.getBankCodeEn() + " " + input.getBankCardType());
    }

    @Test
    public void msgHintInputDrawsTheDigitsAfterItsTitle() {
        CPMsgHintInput input = new CPMsgHintInput(context);
        input.setTitleText("生日");
        input.setText("0815");
        List<Float> xs = new ArrayList<>();
        // Only drawText(String, float, float, Paint) is recorded; other drawing calls reach the
        // plain Canvas.
        input.onDraw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                xs.add(x);
            }
        });
        // Five calls are expected, which matches one for the title and one for each character of
        // 0815; the first is at x 20, and the second may not lie left of the left padding.
        assertEquals(5, xs.size());
        assertEquals(20f, xs.get(0), 0f);
        assertTrue(xs.get(1) >= input.getPaddingLeft());
    }
}
