/*
 * Combines a tip line, a code input and a send button. Clicks on the send button reach the
 * listener given to setOnClickListener through a fixed dispatcher; that method is overridden to
 * store the listener instead of making the whole layout clickable. startCountDown disables the
 * button and starts an attached SmsCountdown, and stopCountDown stops it and restores the button's
 * text and enabled state. The hint gets its spans the same way as in the pay password widget.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.util.SmsCountdown;
import com.talrinor.wepay.util.CardValidator;
import com.talrinor.wepay.widget.input.CPCheckCodeInput;
import com.talrinor.wepay.widget.input.CPEditText;

/**
 * 带手机验证的控件
 */
public class CPSmsCheckCode extends LinearLayout {
    private TextView tipView = null;
    private CPCheckCodeInput codeInput = null;
    private TextView sendButton = null;

    private SmsCountdown countDowner = null;

    private OnClickListener sendClickListener = null;
    /**
     * Registered once in initViews, so swapping sendClickListener later needs no new registration,
     * and a null listener makes clicks a no-op.
     */
    private OnClickListener sendClickDispatcher = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (sendClickListener != null)
                sendClickListener.onClick(view);
        }
    };

    public CPSmsCheckCode(Context context) {
        super(context);
        initViews();
    }

    public CPSmsCheckCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.wepay_sms_checkcode, this);

        tipView = (TextView) findViewById(R.id.sms_tip);
        codeInput = (CPCheckCodeInput) findViewById(R.id.input_sms_checkcode_info);
        sendButton = (TextView) findViewById(R.id.btn_sms_send);
        // The button starts with the resend label, which is the same text stopCountDown restores.
        sendButton.setText(getContext().getString(R.string.wepay_repeat_send_sms));
        sendButton.setOnClickListener(sendClickDispatcher);
    }

    public void setHint(String hintMain, String vcodeTip) {
        SpannableStringBuilder hint = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(hintMain)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(hintMain);
            // The inverse ScaleXSpan cancels the input's textScaleX for the hint, for example a
            // scale of 2 gives 0.5; the tip part below is also shrunk to 80%.
            spannableStringBuilder.setSpan(new ScaleXSpan(1f / codeInput.getTextScaleX()), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new TypefaceSpan("default"),0,spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hint.append(spannableStringBuilder);
        }
        if (!TextUtils.isEmpty(vcodeTip)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(vcodeTip);
            spannableStringBuilder.setSpan(new ScaleXSpan(1f / codeInput.getTextScaleX()), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.8f), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new TypefaceSpan("default"),0,spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hint.append(spannableStringBuilder);
        }
        codeInput.setHint(hint);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // super is not called, so the layout itself gets no click listener and the listener runs
        // only for taps on the send button.
        this.sendClickListener = listener;
    }

    public void setCountDowner(SmsCountdown countDowner) {
        // The first stored countdown wins and later calls are ignored, although passing null first
        // leaves the slot open.
        if (this.countDowner == null) {
            this.countDowner = countDowner;
        }
    }

    public final void startCountDown() {
        if (countDowner != null) {
            // The button is disabled only when a countdown exists; without one this method does
            // nothing.
            sendButton.setEnabled(false);
            countDowner.startCountdown();
        }
    }

    public final void stopCountDown() {
        if (countDowner != null)
            countDowner.stopCountdown();
        // The text and enabled state are reset even with no countdown attached, which puts the
        // button back to its initial state.
        sendButton.setText(getContext().getString(R.string.wepay_repeat_send_sms));
        sendButton.setEnabled(true);
    }

    /**
     * 设置smsTip的信息
     *
     * @param smsTip 提示信息
     */
    public void setMessage(String smsTip) {
        tipView.setText(smsTip);
        // An empty message clears the text but does not hide the tip, whose visibility stays as it
        // was.
        if (!TextUtils.isEmpty(smsTip))
            tipView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取校验码
     *
     * @return 校验码
     */
    public String getCheckCode() {
        // Returns null only when the input was never found.
        if (codeInput != null)
            return codeInput.getText().toString();
        return null;
    }

    /**
     * 设置校验码
     *
     * @param text 校验码
     */
    public void setCheckCode(String text) {
        if (codeInput != null)
            codeInput.setText(text);
    }

    public void setSmsBtnTxt(String smsBtnTxt) {
        sendButton.setText(smsBtnTxt);
    }

    public void setSmsBtnEnable(boolean enable) {
        sendButton.setEnabled(enable);
    }

    public CPEditText getCheckCodeEdit() {
        return codeInput;
    }

    /**
     * 判断验证码是否有效
     *
     * @return true 验证码有效；false 验证码无效
     */
    public final boolean isCheckCodeValid() {
        // Passes the current text to CardValidator.isValidCode, null included.
        return CardValidator.isValidCode(getCheckCode());
    }
}
