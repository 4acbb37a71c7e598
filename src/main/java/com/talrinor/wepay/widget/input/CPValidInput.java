/*
 * Card expiry field in MM/YY form. Its text is stored through EditableFactory and limited to 5
 * characters. getValid removes the slashes, and the month and year getters split that string only
 * after CardValidator accepts it.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.talrinor.wepay.util.CardValidator;

/**
 * @Title: CPValidInput.java
 * @Description: 有效期输入框（MM/YY）；不带清除按钮
 */
public class CPValidInput extends CPEditText {

	public CPValidInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CPValidInput(Context context) {
		super(context);
		init();
	}

	public CPValidInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 设置输入EditText的Editable工厂和长度限制
	 */
	private void init() {
		setEditableFactory(new EditableFactory());
		// Five characters fit exactly "MM/YY".
		InputFilter[] filters = { new InputFilter.LengthFilter(5) };
		setFilters(filters);
	}

	public String getValid() {
		// 10/12
		String temp = getText().toString();
		// Removes every slash, so "10/12" becomes "1012".
		temp = temp.replaceAll("/", "");

		return temp;
	}

	public String getValidYear() {
		String temp = getValid();
		// Gives null rather than a partial value when the date is rejected, so callers must check
		// for null.
		if (!CardValidator.isValidExpiryDate(temp)) {
			return null;
		}
		// For "1012", characters 2 to 4 give the year "12", and characters 0 to 2 in getValidMonth
		// give the month "10".
		return temp.substring(2, 4);
	}

	public String getValidMonth() {
		String temp = getValid();
		if (!CardValidator.isValidExpiryDate(temp)) {
			return null;
		}
		return temp.substring(0, 2);
	}

	/**
	 * 验证有效期是否合法
	 * @return true有效期合法，false不合法
	 */
	public final boolean isValid() {
		return CardValidator.isValidExpiryDate(getValid());
	}
}
