/*
 * A three-character numeric CVV field built on CPMsgHintInput; init runs the parent setup first,
 * and isValid hands the raw text to CardValidator.isValidCvv.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.talrinor.wepay.util.CardValidator;

/**
 * CVV2短信提示输入框（三位数字）
 */
public class CPCVVMsgInput extends CPMsgHintInput {

	public CPCVVMsgInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CPCVVMsgInput(Context context) {
		super(context);
		init();
	}

	@Override
	protected final void init() {
		// Parent setup runs first so the numeric type and the 3-character filter below override
		// it.
		super.init();
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
	}

	/**
	 * 获取CVV
	 */
	public String getCVV() {
		return getText().toString();
	}

	/**
	 * 校验CVV2格式，是否为空，是否满足三位数字
	 */
	public final boolean isValid() {
		// 校验cvv是否合法
		String cvv = getCVV();
		return CardValidator.isValidCvv(cvv);
	}

}
