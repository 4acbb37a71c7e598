/*
 * Wraps a masked code input and an eye icon: while the icon is pressed the code shows as plain
 * text, and it is masked again when the press ends or is cancelled. setHint builds a styled hint
 * from a main text and a smaller tip, and the code is read, set and checked with CardValidator
 * through the getters and setters.
 */
package com.talrinor.wepay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrinor.wepay.R;
import com.talrinor.wepay.util.CardValidator;
import com.talrinor.wepay.widget.input.CPCheckCodeInput;
import com.talrinor.wepay.widget.input.CPEditText;

/**
 * 支付密码,由两部分组成:
 * 1.支付密码输入框
 * 2.查看密码明文显示按钮
 */
public class CPPayPasswdCheckCode extends LinearLayout {
    private CPCheckCodeInput codeInput = null;

    private ImageView showPasswdView = null;

    public CPPayPasswdCheckCode(Context context) {
        super(context);
        initViews();
    }

    public CPPayPasswdCheckCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.wepay_pay_passwd_checkcode, this);

        // Masking starts on, so the code stays hidden until the icon is touched.
        codeInput = (CPCheckCodeInput) findViewById(R.id.input_pay_checkcode_info);
        codeInput.setPassword(true);

        showPasswdView = (ImageView) findViewById(R.id.img_show_passwd);
        showPasswdView.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down, move and any other action unmask; only up and cancel mask again, so the
                // plain text lasts as long as the finger stays down.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        codeInput.setPassword(true);
                        break;
                    default:
                        codeInput.setPassword(false);
                        break;
                }
                // Returning false leaves the event to the icon's own handling, so its clickable
                // and pressed states still work.
                return false;
            }
        });
        showPasswdView.setEnabled(true);
        showPasswdView.setClickable(true);
    }

    public void setHint(String hintMain, String vcodeTip) {
        SpannableStringBuilder hint = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(hintMain)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(hintMain);
            // The input stretches its text by textScaleX, and a ScaleXSpan of the inverse cancels
            // that for the hint, for example a scale of 2 gives 0.5; the default typeface span
            // keeps the hint from using the input's font.
            spannableStringBuilder.setSpan(new ScaleXSpan(1f / codeInput.getTextScaleX()), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new TypefaceSpan("default"),0,spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hint.append(spannableStringBuilder);
        }
        if (!TextUtils.isEmpty(vcodeTip)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(vcodeTip);
            spannableStringBuilder.setSpan(new ScaleXSpan(1f / codeInput.getTextScaleX()), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The tip shows at 80% of the main hint's size; when both texts are empty, the hint is
            // empty.
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.8f), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new TypefaceSpan("default"),0,spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hint.append(spannableStringBuilder);
        }
        codeInput.setHint(hint);
    }

    /**
     * 获取支付密码
     *
     * @return 支付密码
     */
    public String getPayCode() {
        // Returns null only when the input was never found; otherwise it returns the text, which
        // may be empty.
        if (codeInput != null)
            return codeInput.getText().toString();
        return null;
    }

    /**
     * 设置支付密码
     *
     * @param text 支付密码
     */
    public void setPayCode(String text) {
        if (codeInput != null)
            codeInput.setText(text);
    }

    public CPEditText getPayCodeEdit() {
        return codeInput;
    }

    /**
     * 支付密码是否通过校验
     *
     * @return true 校验通过；false 校验未通过
     */
    public final boolean isPayCodeValid() {
        // Passes the current text to CardValidator, so a null from getPayCode reaches it
        // unchanged.
        return CardValidator.isValidCode(getPayCode());
    }
}
