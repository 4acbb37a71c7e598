/*
 * Base EditText for the payment inputs. Focus events go to one internal listener registered with
 * the platform, focusDispatcher, which passes each event to the list built by
 * addFocusChangeListener. init puts a listener first in that list that hides KeyboardHelper
 * keyboards unless the custom-keyboard flag is set. The class also offers toast error messages
 * (the default clears the text, and subclasses override showError), a warning colour that the next
 * edit removes, a bold span toggle and an edit-click hook.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talrinor.wepay.R;
import com.talrinor.wepay.util.CollectionUtils;
import com.talrinor.wepay.widget.CpToast;
import com.talrinor.wepay.widget.KeyboardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 增加校验等系列输入框
 * <p>
 * 可以添加各种监听器。如：失去焦点的监听器
 */
public class CPEditText extends EditText {


    /**
     * 回调接口
     */
    public interface TextCallback {

    }

    /**
     * Detach事件监听器
     */
    public interface DetachListener {

    }
    
    /**
     * 编辑点击监听器
     */
    public interface OnEditClickListener {
        public void onEditClick();
    }

    /**
     * Detach 监听器实例
     */
    private DetachListener detachListener = null;

    /**
     * 焦点监听器集合
     */
    private List<OnFocusChangeListener> focusListeners = null;
    
    
    /**
     * Read on each focus change, so it can be switched at any time.
     */
    private boolean useCustomKeyboard = false;

    /**
     * 是否以警告颜色显示结果
     */
    private boolean warningShown = false;
    
    private OnEditClickListener clickListener = null;

    /**
     * 键盘焦点监听事件
     */
    private OnFocusChangeListener focusDispatcher = new OnFocusChangeListener() {

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // Listeners run in the order they were added.
            if (!CollectionUtils.isEmpty(focusListeners)) {
                for (OnFocusChangeListener listener : focusListeners) {
                    listener.onFocusChange(v, hasFocus);
                }
            }
        }
    };

    /**
     * 输入变化时清除警告的文本监听器
     */
    private TextWatcher warnWatcher = new TextWatcher() {
        @Override
        public final void onTextChanged(CharSequence s, int start,
                int before, int count) {

        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Any edit after setWarning restores the main colour.
            clearWarning();
        }
    };

    public void setIsUseCustomKeyBoard(boolean is) {
        useCustomKeyboard = is;
    }

    /**
     * 作用相当于 edittext {@linkplain EditText#EditText(Context, AttributeSet, int)}
     */
    public CPEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 作用相当于 edittext {@linkplain EditText#EditText(Context, AttributeSet)}
     */
    public CPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 作用相当于 edittext {@linkplain EditText#EditText(Context)}
     */
    public CPEditText(Context context) {
        super(context);
        init();
    }
    
    public void setEditClickListener(OnEditClickListener listener) {
        this.clickListener = listener;
    }
    
    /**
     * Does nothing when no listener is set.
     */
    public final void performEditClick(){
        if(this.clickListener != null){
            this.clickListener.onEditClick();
        }
    }

    /**
     * 控件初始化方法
     */
    private void init() {

        // The list must exist before any add; addFocusChangeListener silently drops listeners
        // while it is null.
        focusListeners = new ArrayList<OnFocusChangeListener>();

        // 焦点变化时，未使用自定义键盘则隐藏键盘
        this.addFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (!useCustomKeyboard) {
                    KeyboardHelper.hideAll();
                }
            }
        });

        // 默认添加焦点监听器，将监听事件发送给内部
        this.setOnFocusChangeListener(focusDispatcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling or disabling the field always hides the keyboards.
        KeyboardHelper.hideAll();
    }

    /**
     * 添加键盘监听器
     * <p>
     * 除了这个方法，其他设置监听器的方法全部设置成不可用
     * 
     * @param listener
     */
    public final void addFocusChangeListener(OnFocusChangeListener listener) {
        if (focusListeners != null) {
            focusListeners.add(listener);
        }
    }

    /**
     * 添加键盘监听器
     * 
     * @param l
     */
    @Override
    @Deprecated
    public final void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Calling this from outside replaces focusDispatcher, and then listeners added through
        // addFocusChangeListener stop receiving events.
        super.setOnFocusChangeListener(l);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when the view leaves its window.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * 设置detach回掉监听器
     */
    public void setDetacheListener(DetachListener detacheListener) {
        this.detachListener = detacheListener;
    }

    /**
     * 显示验证码提示
     */
    public final void showVerifyHint() {
        // Also clears the input, because it goes through showErrorAndClear.
        showErrorAndClear(getContext().getString(R.string.wepay_verify));
    }

    /**
     * 显示错误信息，并清空输入
     * 
     * @param errMsg
     *            弹出消息
     */
    public final void showErrorAndClear(String errMsg) {
        CpToast.makeText(errMsg)
               .show();
        // setText fires the text watchers, so a field in warning mode returns to the main colour
        // here.
        setText("");
    }

    /**
     * 显示错误信息
     */
    public void showError(String errMsg) {
        // The default clears the text; subclasses override this to keep or delay clearing.
        showErrorAndClear(errMsg);
    }

    /**
     * 将输入内容以加粗显示
     */
    public void setBoldText(boolean isBold) {
        Editable eText = getEditableText();
        if (!isBold) {
            // Removes every StyleSpan in the text, not only bold ones.
            for (StyleSpan span : eText.getSpans(0, eText.length(), StyleSpan.class)) {
                eText.removeSpan(span);
            }
            return;
        }
        // INCLUSIVE_INCLUSIVE makes the span grow, so text typed at either end is bold too.
        eText.setSpan(new StyleSpan(Typeface.BOLD), 0, eText.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * 将输入内容以警告颜色显示
     */
    public final void setWarning() {
        setTextColor(getResources().getColor(R.color.wepay_txt_warn));
        // Each call adds warnWatcher again, and it is not removed in this class, so after the
        // first warning every later edit resets the colour to the main one.
        this.addTextChangedListener(warnWatcher);
        warningShown = true;
    }

    /**
     * 清除警告
     */
    public final void clearWarning() {
        // Sets the main colour whether or not a warning was shown.
        setTextColor(getResources().getColor(R.color.wepay_txt_main));
        warningShown = false;
    }

    /* 是否以警告颜色显示 */
    public final boolean isWarning() {
        return warningShown;
    }
}
