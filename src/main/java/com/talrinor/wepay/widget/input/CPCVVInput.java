/*
 * A numeric input limited to three characters, whose isValid passes the raw text to
 * CardValidator.isValidCvv.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.talrinor.wepay.util.CardValidator;

/**
 * 银行卡CVV2输入框
 * <p>
 * 通过isValid()方法，执行格式验证
 */
public class CPCVVInput extends CPEditText {

	public CPCVVInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CPCVVInput(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化，限制输入
	 */
	private void init() {
		// 设置输入为数字，最多输入三位
		setInputType(InputType.TYPE_CLASS_NUMBER);
		// Replaces any filters set earlier, including an XML maxLength, so three is the only
		// limit.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
	}

	/**
	 * 获取CVV
	 */
	public String getCVV() {
		return getText().toString();
	}

	public final boolean isValid() {
		// 校验cvv是否合法
		String cvv = getCVV();
		return CardValidator.isValidCvv(cvv);
	}

}
