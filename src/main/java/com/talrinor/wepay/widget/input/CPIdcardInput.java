/*
 * An ID-number field whose key listener accepts only digits, x, X and *, with input capped at 18
 * characters. isValid strips spaces and accepts 15 or 18 digits, 17 digits followed by x or X, or
 * masked forms that keep the first and last characters with * between them.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;

/**
 * 身份证输入框
 * <p>
 * 通过isValid()方法，执行格式验证
 */
public class CPIdcardInput extends CPEditText {

    public CPIdcardInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CPIdcardInput(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化，限制输入
     */
    private void init() {
        // 限定可输入的字符（数字、x、X、*），最多输入18位
        setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                // Text class rather than number, so the keyboard can offer x, X and *.
                return InputType.TYPE_CLASS_TEXT;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] number = new char[] { 'x', 'X', '1', '2', '3', '4',
                        '5', '6', '7', '8', '9', '0', '*' };
                return number;
            }
        });
        // Replaces any filters set earlier, so 18 is the only length limit.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
    }

    /**
     * 获取身份证号码
     */
    public String getIdNum() {
        String idNum = getText().toString();
        // Spaces cannot be typed through the key listener but may arrive through setText, so they
        // are stripped before checks.
        return idNum.replaceAll(" ", "");
    }

    public final boolean isValid() {
        // 身份证号只能是17位数字+x，或者15位、18位数字，也可以是中间以*掩码的号码
        String idNum = getIdNum();
        // Only lengths 15 and 18 get past this; e.g. 16 characters fail without reaching the
        // patterns.
        if (idNum == null || idNum.trim()
                .length() == 0) {
            return false;
        } else if (idNum.length() != 15 && idNum.length() != 18) {
            return false;
        } else {
            // 判断身份证号是否合法
            boolean isIdNum = (idNum.matches("[0-9]{17}x")
                    || idNum.matches("[0-9]{17}X") || idNum.matches("[0-9]{15}")
            || idNum.matches("[0-9]{18}"));

            // The empty branches mean "accepted" and fall through to return true. Masked examples:
            // "1" + 16 '*' + "X" (18 chars) or a digit + 13 '*' + a digit (15 chars).
            if (isIdNum) {

            } else if (idNum.matches("[0-9]\\*{16}x")
                    || idNum.matches("[0-9]\\*{16}X")
                    || idNum.matches("[0-9]\\*{16}[0-9]")
                    || idNum.matches("[0-9]\\*{13}[0-9]")) {

            } else {
                // Reached for right-length text matching no pattern, such as "12*4" mixed with
                // digits.
                return false;
            }
        }
        return true;
    }
}
