/*
 * Phone number field that accepts digits only. It attaches a CardNumberFormatter set up with a
 * space separator at positions 3 and 8. getMobile returns the text with its spaces removed, and
 * isValid passes that digit string to CardValidator.isValidMobile.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.talrinor.wepay.util.CardValidator;

import java.util.ArrayList;

/**
 * @Title: CPMobileInput.java
 * @Description: 手机号码输入框
 */
public class CPMobileInput extends CPEditText {

	/** 用来辅助输入 */
	private ArrayList<Integer> separatorPositions = null;

	/** 分隔符设置 */
	private char separator = ' ';

	public CPMobileInput(Context context) {
		super(context);
		initView();
	}

	public CPMobileInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		separatorPositions = new ArrayList<Integer>();
		separator = ' ';
		// Each separator position is a character index in the formatted text. For example, "138
		// 1234 5678" has its spaces at 3 and 8.
		separatorPositions.add(3);
		separatorPositions.add(8);

		addTextChangedListener(new CardNumberFormatter(this, separatorPositions, separator));
		setInputType(InputType.TYPE_CLASS_NUMBER);
		// 13 characters leave room for 11 digits and two separators.
		InputFilter[] filters = { new InputFilter.LengthFilter(13) };
		setFilters(filters);
	}

	public String getMobile() {
		String temp = super.getText().toString();
		// Removes every literal space, not the separator field, so "138 1234 5678" becomes
		// "13812345678".
		temp = temp.replaceAll(" ", "");

		return temp;
	}

	/**
	 * 验证手机号码是否合法
	 * @return true手机号码合法，false不合法
	 */
	public boolean isValid() {
		return CardValidator.isValidMobile(getMobile());
	}
}
