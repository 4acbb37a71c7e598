package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.talrinor.wepay.util.CardValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡输入框
 * <p>
 * 通过addTextChangedListener()方法，添加监听器，自动格式化卡号
 * <p>
 * 通过isValid()方法，执行格式验证
 */
public class CPBankCardInput extends CPEditText {

	/**
	 * 格式化工具
	 */
	private CardNumberFormatter formatWatcher = null;

	public CPBankCardInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CPBankCardInput(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化变量
	 */
	private void init() {
		// 设置输入为数字，限制卡号输入框最大长度
		setInputType(InputType.TYPE_CLASS_NUMBER);
		formatWatcher = getFormatTextWatcher();
		// Room for 19 digits plus a separator at each ruleList index, e.g. "1234 5678 9012 3456
		// 789" is 23 characters with spaces at 4, 9, 14 and 19.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(23) });
		// 添加格式化监听器
		setFormated(true);
	}

	/**
	 * 获取格式化实例
	 */
	private CardNumberFormatter getFormatTextWatcher() {
		// Returning the cached instance lets setFormated remove exactly the watcher it added.
		// init assigns the field before calling setFormated.
		if (formatWatcher != null) {
			return formatWatcher;
		}
		List<Integer> ruleList = new ArrayList<Integer>();
		ruleList.add(4);
		ruleList.add(9);
		ruleList.add(14);
		ruleList.add(19);
		return new CardNumberFormatter(this, ruleList, ' ');
	}

	/**
	 * 设置是否需要格式化
	 * 
	 * @param b
	 *            true:格式化; false:不格式化
	 */
	public void setFormated(boolean b) {
		// Removing first means repeated calls never attach the watcher twice. setText then re-runs
		// the unformatted number through it when it is attached.
		removeTextChangedListener(getFormatTextWatcher());
		if (b) {
			addTextChangedListener(getFormatTextWatcher());
		}
		setText(getBankCardNum());
	}

	/**
	 * 获取去除格式的卡号(空格)
	 */
	public String getBankCardNum() {
		// Strips only spaces; other characters are passed to validation as typed.
		String num = getText().toString();
		return num.replaceAll(" ", "");
	}

	public final boolean isValid() {
		// 校验卡号是否合法
		String num = getBankCardNum();
		return CardValidator.isValidCardNumber(num);
	}

}
