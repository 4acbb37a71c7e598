/*
 * Builds a title bar from an inflated layout that holds a left back/close icon, a title and a
 * right text button, and consumes touches that its children do not take. Clicks on both buttons go
 * through fixed dispatcher listeners, which forward to whatever handler is stored at that moment,
 * so callers can swap handlers at any time without touching the views. The left icon and
 * leftButtonState always change together in setBackEnabled, chosen by whichever of
 * setBackClickListener or setCloseClickListener was called last. The right button's enabled flag
 * and visibility are written to a SavedState parcel and applied again on restore.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrinor.wepay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ActionBar
 */
public class CPActionBar extends FrameLayout {

    //操作按钮的观察者
    public interface OperateListener {
    }

    //list that contains all observers
    private List<OperateListener> operateListeners = null;

    //操作按钮的点击事件
    private OnClickListener operateClickListener = null;

    //左上返回/关闭按钮的点击事件
    private OnClickListener backClickListener = null;
    //返回,关闭按钮
    private ImageView backButton = null;
    //title text
    private TextView titleView = null;
    //操作按钮
    private TextView operateButton = null;
    //左上按钮状态：1 返回，0 关闭
    private int leftButtonState = 1;

    /**
     * Every constructor ends in initViews, so the child views exist before any setter can run.
     */
    public CPActionBar(Context context) {
        super(context);
        initViews();
    }

    public CPActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CPActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The dispatchers passed in here are field initializers, which run right after super() and
     * before this method, so they are not null at this point.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the inflater returns this bar itself, so rootView and the touch
        // listener below belong to the bar.
        View rootView = inflater.inflate(R.layout.wepay_cp_actionbar_new, this, true);
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches that no child handled, so taps on empty parts of
                // the bar do not reach views behind it.
                return true;
            }
        });
        //导航，取消/关闭按钮
        backButton = (ImageView) rootView.findViewById(R.id.img_bar_back);
        //在程序中会修改点击事件的处理方法，所以此处先添加事件处理代理
        backButton.setOnClickListener(backClickDispatcher);
        //标题栏
        titleView = (TextView) rootView.findViewById(R.id.txt_bar_title);

        // This has to run after backButton is found, because setBackEnabled does nothing while it
        // is null; the bar therefore starts with the close icon and leftButtonState 0, replacing
        // the field's initial 1.
        setBackEnabled(false);
        //点击按钮
        operateButton = (TextView) rootView.findViewById(R.id.txt_bar_operate);

        //在程序中修改此按钮的点击事件的处理方法，所以此处先添加事件处理代理
        operateButton.setOnClickListener(operateClickDispatcher);
    }

    /**
     * Returns 1 when the left icon is the back arrow and 0 when it is the close icon, as last set
     * by setBackEnabled.
     */
    public int getLeftButtonState() {
        return leftButtonState;
    }

    /**
     * 设置左上角的按钮状态
     *
     * @param flag true表示为返回(<-)键
     */
    private void setBackEnabled(boolean flag) {
        // The icon and the state are changed together so the two stay in step; with no button,
        // neither changes.
        if (backButton != null) {
            if (flag) {
                backButton.setImageResource(R.drawable.wepay_btn_back);
                leftButtonState = 1;
            } else {
                backButton.setImageResource(R.drawable.wepay_btn_close);
                leftButtonState = 0;
            }
        }
    }

    //-------------------------- 状态保存和恢复------------------------------------------

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the right button's enabled flag and visibility are saved; the title, left icon and
        // leftButtonState are not part of this state.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.operateEnabled = operateButton.isEnabled();
        // Visibility is reduced to a boolean, so GONE and INVISIBLE both save as false.
        ss.operateVisible = (operateButton.getVisibility() == View.VISIBLE);
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState above.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setOperateEnabled(ss.operateEnabled);
        // A saved false comes back as INVISIBLE, so a button that was GONE keeps its layout space
        // after restore; setOperateEnabled also resets the text colour to match the flag.
        setOperateVisibility(ss.operateVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Carries the two flags through a Parcel on top of the superclass view state.
     */
    public static class SavedState extends BaseSavedState {
        boolean operateEnabled = false;
        boolean operateVisible = false;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The booleans are written as the ints 1 or 0, and the Parcel constructor below must
            // read them back in this same order.
            out.writeInt(operateEnabled ? 1 : 0);
            out.writeInt(operateVisible ? 1 : 0);
        }

        /**
         * Parcelable needs this static CREATOR so the framework can rebuild the state from a
         * Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            // Any non-zero int reads as true, which mirrors the 1 or 0 written above.
            operateEnabled = (in.readInt() != 0);
            operateVisible = (in.readInt() != 0);

        }
    }
    //------------------------- 状态保存和恢复  ------------------------------------------

    //-------------------------操作回调方法-----------------------------

    //右侧操作按钮的点击代理，转发给operateClickListener
    private OnClickListener operateClickDispatcher = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no handler stored, the click is a no-op rather than an error.
            if (operateClickListener != null)
                operateClickListener.onClick(view);
        }
    };

    //左侧返回/关闭按钮的点击代理，转发给backClickListener
    private OnClickListener backClickDispatcher = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (backClickListener != null)
                backClickListener.onClick(view);
        }
    };

    //设置ActionBar上操作按钮的监听器
    public void setOperateClickListener(OnClickListener l) {
        // Replaces any earlier handler; the button keeps the dispatcher, so nothing has to be
        // registered again.
        operateClickListener = l;
    }


    /**
     * 设置左上OnClickListener，并将左上按钮显示为返回(<-)键
     *
     * @param l OnClickListener
     */
    public void setBackClickListener(OnClickListener l) {
        // Shares backClickListener with setCloseClickListener, so whichever was called last
        // decides both the handler and the icon.
        backClickListener = l;
        setBackEnabled(true);
    }

    /**
     * 设置左上OnClickListener，并将左上按钮显示为关闭('X')键
     */
    public void setCloseClickListener(OnClickListener l) {
        backClickListener = l;
        setBackEnabled(false);
    }

    /**
     * 显示操作按钮
     */
    public final void showOperateButton() {
        // Makes the button visible and enabled but, unlike setOperateEnabled, does not change its
        // text colour.
        if (operateButton != null) {
            operateButton.setVisibility(View.VISIBLE);
            operateButton.setEnabled(true);
        }
    }

    /**
     * 设置标题
     *
     * @param title title text
     */
    public void setTitleText(String title) {
        // Each overload also makes the title visible, so a hidden title reappears once text is
        // set.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * 设置标题
     *
     * @param title title text
     */
    public void setTitleText(SpannableString title) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * 设置标题
     *
     * @param title title text
     */
    public void setTitleText(Spanned title) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }


    /**
     * 设置操作按钮文字
     *
     * @param text operate text, as '下一步'或者'确认支付'
     */
    public void setOperateText(String text) {
        if (operateButton != null) {
            operateButton.setText(text);
        }
    }

    /**
     * 设置左上角按钮可见性
     */
    public void setLeftButtonVisibility(int visibility) {
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
    }

    /**
     * 设置右上角操作按钮可见性
     */
    public void setOperateVisibility(int visibility) {
        if (operateButton != null) {
            operateButton.setVisibility(visibility);
        }
    }

    /**
     * 设置右上角操作按钮变灰或可点击
     */
    public void setOperateEnabled(boolean isEnabled) {
        if (operateButton != null) {
            // The enabled flag and the colour are set together so that a disabled button also
            // looks greyed out.
            operateButton.setEnabled(isEnabled);
            if (isEnabled) {
                operateButton.setTextColor(getResources().getColor(R.color.wepay_txt_operate));
            } else {
                operateButton.setTextColor(getResources().getColor(R.color.wepay_txt_operate_unenable));
            }
        }
    }

    /**
     * 右上角按钮播放动画
     */
    public final void playOperateAnimation() {
        if (operateButton != null) {
            // The three animations run one after another, expand then shrink then reset, because
            // each onAnimationEnd starts the next one.
            Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.wepay_wave_scale_expand);
            // Fill-after is off, so the expanded and shrunk scales are dropped when each step ends
            // instead of being held.
            anim1.setFillAfter(false);
            final Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.wepay_wave_scale_shrink);
            final Animation anim3 = AnimationUtils.loadAnimation(getContext(), R.anim.wepay_wave_scale_reset);
            anim2.setFillAfter(false);

            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    operateButton.startAnimation(anim2);
                }
            });

            anim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    operateButton.startAnimation(anim3);
                }
            });
            operateButton.startAnimation(anim1);

        }
    }

    //---------------------------Observer interface methods--------------------------------

    public final void addOperateListener(OperateListener operateListener) {
        // The list is created on first use, and the same listener can be added more than once.
        if (operateListeners == null)
            operateListeners = new ArrayList<OperateListener>();
        operateListeners.add(operateListener);
    }

    /**
     * return the enabled flag of the right operate button
     *
     * @return true: enabled; false: disabled
     */
    public final boolean isOperateEnabled() {
        // Reads the flag straight from the view, so it reflects setOperateEnabled,
        // showOperateButton and any restored state.
        return operateButton.isEnabled();
    }
}
