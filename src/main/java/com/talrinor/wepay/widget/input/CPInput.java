/*
 * Shows a clear icon at the right end of the field while it is focused, enabled and has text, and
 * empties the field when a touch is lifted over that icon. The icon is kept in step from three
 * places: the text watcher set up in init, the focus listener and setEnabled. The text watcher
 * uses clearShown to know whether the icon is already set.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrinor.wepay.R;

import java.util.Observer;

/**
 * @Title: CPInput.java
 * @Description: 带清除图标的自定义EditText
 */
public class CPInput extends CPEditText {

	/**
	 * Loaded once in init. Its width sets how wide the touch area for clearing is.
	 */
	private Drawable clearDrawable = null;
	private Rect clearBounds = null;
	private Observer changeObserver = null;

	/**
	 * 清除图标当前是否显示，供文本变化监听器判断，避免重复设置复合drawable
	 */
	private boolean clearShown = false;

	public CPInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CPInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CPInput(Context context) {
		super(context);
		init();
	}

	private void init() {
		clearDrawable = getResources().getDrawable(R.drawable.wepay_ic_btnclose);
		clearBounds = clearDrawable.getBounds();

		// focusListener is a field initializer, so it has already been assigned when a constructor
		// calls init, and the listener passed here is never null.
		addFocusChangeListener(focusListener);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(android.text.Editable s) {
				// 通知外部监听器
				if (changeObserver != null) {
					// Called with null arguments on every edit, before the icon is updated.
					// Nothing happens while no observer is set.
					changeObserver.update(null, null);
				}
				// The clearShown guard makes the drawable get set only on a state change. For
				// example, typing "a" and then "b" sets it once, at the first character.
				if (s.length() > 0 && isFocused()) {
					if (!clearShown) {
						setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
						clearShown = true;
					}
				} else {
					if (clearShown) {
						setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						clearShown = false;
					}
				}
			};
		});
	}

	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus shows the icon only if the field is enabled and not empty. Losing
			// focus always removes it.
			if (hasFocus && isEnabled()) {
				Editable text = getText();
				if (!TextUtils.isEmpty(text) && clearDrawable != null) {
					setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
					clearShown = true;
				}
			} else {
				setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				clearShown = false;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (isFocused() && isEnabled() && clearDrawable != null) {
			// 抬起时落在清除图标范围内
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				int right = getPaddingRight();
				int finger = 10;
				// Hit test in view coordinates. With a width of 300, an icon 40 wide and a right
				// padding of 12, a lift at x ≥ 238 clears. The 10 pixel finger margin widens the
				// box on the left and vertically.
				if (x >= (getRight() - getLeft() - clearBounds.width() - right - finger)
						&& (x <= (getRight() - getLeft()))
						&& (y >= (getPaddingBottom() - finger) && y <= (getHeight() - getPaddingTop() + finger))) {
					// Emptying the text runs the watcher, which sees length 0 and resets
					// clearShown.
					setText("");
					requestFocus();
					setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					// Turning the event into a cancel before super handles it keeps the lift over
					// the icon from being handled as a normal lift.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// 更新不可用状态时，修改CompoundDrawable
		if (enabled) {
			Editable text = getText();
			if (!TextUtils.isEmpty(text) && clearDrawable != null) {
				setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
			}
		} else {
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
}
