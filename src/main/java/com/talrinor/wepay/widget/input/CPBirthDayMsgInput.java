/*
 * A four-character numeric input built on CPMsgHintInput, used for a birthday entry. init runs the
 * parent setup first and then narrows the input type and length. showError replaces the parent
 * behaviour with a toast, a colour change and a shake that clears the text when it ends, and
 * isBirthDayValid checks only the length of the entered text.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talrinor.wepay.R;
import com.talrinor.wepay.widget.CpToast;

/**
 * 生日短信提示输入框（四位数字）
 */
public class CPBirthDayMsgInput extends CPMsgHintInput {

    public CPBirthDayMsgInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CPBirthDayMsgInput(Context context) {
        super(context);
        init();
    }

    @Override
    protected final void init() {
        super.init();
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces the whole filter array, including any maxLength given in XML.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
    }

    /**
     * The err text is shown as a toast. The input turns to the amount colour and shakes, and only
     * when the shake ends is the text cleared and the main colour restored.
     */
    @Override
    public final void showError(String err) {
        CpToast.makeText(err).show();
        setTextColor(getResources().getColor(R.color.wepay_txt_amount));
        Animation shake = AnimationUtils.loadAnimation(getContext(),
                R.anim.wepay_shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // Clearing waits for onAnimationEnd so the wrong entry stays visible in the
                // warning colour while the view shakes.
                setText("");
                setTextColor(getResources().getColor(R.color.wepay_txt_main));
            }
        });
        startAnimation(shake);
    }

    /**
     * 获取生日
     */
    public String getBirthDay() {
        // Returns the raw text with no trimming or space removal.
        return super.getText()
                .toString();
    }

    /**
     * 校验生日格式，是否为空，是否满足四位数字
     * 
     * @return true:校验成功；false:验证失败
     */
    public final boolean isBirthDayValid() {
        String day = getBirthDay();
        // Checks length only, not digits or date ranges: "0512" and "9999" pass, while "512" and
        // "" fail.
        if (TextUtils.isEmpty(day) || day.length() != 4) {
            return false;
        }
        return true;
    }
}
