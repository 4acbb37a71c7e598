/*
 * An SMS code field that hides the EditText's own glyphs and paints each character itself, spaced
 * evenly across the scaled text width, or as filled circles when password mode is on. setTextColor
 * always makes the real text transparent and passes the requested colour to paint, and
 * colorWatcher also covers the text with a transparent span. onDraw then draws with paint. Cut,
 * copy, paste and select-all are swallowed, long-click is off, and the password flag survives
 * state save and restore through SavedState.
 */
package com.talrinor.wepay.widget.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talrinor.wepay.R;
import com.talrinor.wepay.widget.CpToast;

/**
 * 短信验证码输入控件
 * <p>
 * 支持输入效果（密码输入与文字输入）
 */
@SuppressLint("DrawAllocation")
public class CPCheckCodeInput extends CPEditText {

    /**
     * 是否是密码输入
     */
    private boolean isPassword = false;

    /**
     * 最大长度
     */
    private int maxLength = 6;

    /**
     * 绘制文字的画笔
     */
    private Paint paint = null;

    /**
     * Created once on the first text change and reused, so remove followed by set keeps exactly
     * one span over the text.
     */
    private ForegroundColorSpan colorSpan = null;

    private TextWatcher colorWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            Editable editable = getText();
            if (editable != null && (editable instanceof Spannable)) {
                if (colorSpan == null) {
                    colorSpan = new ForegroundColorSpan(getContext()
                            .getResources()
                            .getColor(android.R.color.transparent));
                }
                editable.removeSpan(colorSpan);
                // Re-spans 0..length on every change, so newly typed characters are covered too;
                // on empty text the span is 0..0.
                editable.setSpan(colorSpan, 0, editable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public CPCheckCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CPCheckCodeInput(Context context) {
        super(context);
        init();
    }

    public CPCheckCodeInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // 限定只输入数字，并传递键盘输入类型
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.setLongClickable(false);
        // The filter uses maxLength as it is now; changing the field later does not change the
        // limit.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

        // setTextColor also creates paint on demand, so whichever runs first creates it.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The text size is copied once, so drawn characters keep the size in effect at init.
        paint.setTextSize(getTextSize());
        paint.setFakeBoldText(true);

        // 默认输入的字符颜色
        setTextColor(getContext().getResources()
                .getColor(R.color.wepay_txt_main));
        // 默认输入的字符间距
        setTextScaleX(1.9f);
        // 设置监听
        this.addTextChangedListener(colorWatcher);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String code = getText().toString();
        if (TextUtils.isEmpty(code)) {
            return;
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the glyphs vertically: height 100, top -30, bottom 8, descent 7 gives 50 - 7 +
        // 19 = 62.
        float baseline = (getHeight() / 2) - fontMetrics.descent
                + ((fontMetrics.bottom - fontMetrics.top) / 2);
        // The circle radius is a tenth of the height, with integer division: a height of 95 gives
        // 9.
        float spec = getHeight() / 10;

        // Width at text size times scaleX (1.9 from init) approximates the space the transparent
        // scaled text takes, while realTextWidth is the unscaled width of the drawn glyphs.
        float stringTextWidth = measureTextWidth(getText().toString(),
                getTextScaleX());
        float realTextWidth = measureTextWidth(getText().toString(), 1.0f);
        int length = code.length();
        for (int index = 0; index < length; index++) {
            if (isPassword) {
                // Each character gets an equal slot and is centred in it: width 190 and 4
                // characters give slots of 47.5 and centres at 23.75, 71.25 and so on.
                float cx = (float) ((stringTextWidth / length) * (index + 0.5));
                int cy = (getHeight() / 2);
                canvas.drawCircle(cx, cy, spec, paint);
            } else {

                // drawText takes the left edge, so half the average unscaled glyph width is
                // subtracted: realTextWidth 100 over 4 characters moves the first one to 23.75 -
                // 12.5 = 11.25.
                float cx = (float) ((stringTextWidth / length) * (index + 0.5))
                        - (realTextWidth / length / 2);
                canvas.drawText(String.valueOf(code.charAt(index)), cx,
                        baseline, paint);
            }
        }
    }

    /**
     * 设置文本颜色
     */
    @Override
    public void setTextColor(int color) {
        // Whatever colour is requested, the EditText's own text stays transparent; the colour only
        // reaches paint.
        super.setTextColor(getContext().getResources()
                .getColor(android.R.color.transparent));
        if (paint == null) {
            paint = new Paint();
        }
        paint.setColor(color);
        invalidate();
    }

    /**
     * 指定字符串的宽度
     */
    private float measureTextWidth(String text, float scaleX) {
        // Measures with a fresh Paint at the default typeface, not paint or the view's typeface.
        Paint paint = new Paint();
        paint.setTextSize(getTextSize() * scaleX);
        return paint.measureText(text);
    }

    /**
     * 设置输入方式，为true时采用密码输入，否则为直接输入
     */
    public void setPassword(boolean isPassword) {
        this.isPassword = isPassword;
        // Redraws so the switch between circles and characters shows at once.
        this.invalidate();
    }

    // ================== 不支持粘贴功能 ==================

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true reports these actions as handled without performing them; other menu ids
        // reach the parent.
        switch (id) {
        case android.R.id.cut:
        case android.R.id.copy:
        case android.R.id.paste:
        case android.R.id.selectAll:
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    // ================== 错误显示效果 ==================

    @Override
    public final void showError(String err) {

        // Like the parent showError, err is shown as a toast; unlike it, the entered code is kept
        // and only the colour changes for the length of the shake.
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
                setTextColor(getResources().getColor(R.color.wepay_txt_main));
            }
        });
        startAnimation(shake);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);

        ss.password = isPassword;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; the flag is restored before the
        // parent state.
        SavedState ss = (SavedState) state;

        isPassword = ss.password;

        super.onRestoreInstanceState(ss.getSuperState());
    }

    public static class SavedState extends BaseSavedState {

        boolean password;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The flag is written after the parent's fields and read back in the same order at the
            // private Parcel constructor; the two orders must stay matched.
            out.writeInt(password ? 1 : 0);

        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            password = in.readInt() != 0;
        }
    }
}
