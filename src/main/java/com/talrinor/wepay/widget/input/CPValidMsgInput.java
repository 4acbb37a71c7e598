package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.talrinor.wepay.util.CardValidator;

/**
 * A complex usage input component. *
 */
public class CPValidMsgInput extends CPMsgHintInput {

	/**
	 * Instantiates a new cP valid msg input.
	 *
	 * @param context the context
	 */
	public CPValidMsgInput(Context context) {
		super(context);
		init();
	}

	/**
	 * Instantiates a new cP valid msg input.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public CPValidMsgInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/* (non-Javadoc)
	 * @see com.talrinor.wepay.widget.input.CPMsgHintInput#init()
	 */
	@Override
	protected final void init() {
		/*
		 * We need the CPValidMsgInput fit for the special user's input.
		 */
		setEditableFactory(new EditableFactory());
		InputFilter[] filters = { new InputFilter.LengthFilter(5) };
		setFilters(filters);
		super.init();
	}

	/**
	 * Gets the valid data from the user's input.
	 *
	 * @return the valid
	 */
	public String getValid() {
		String temp = getText().toString();
		// Example: "10/12" becomes "1012"; validation and the substrings below expect this form.
		temp = temp.replaceAll("/", "");

		return temp;
	}

	/**
	 * Gets the valid year.
	 *
	 * @return the valid year
	 */
	public String getValidYear() {
		String temp = getValid();
		if (!CardValidator.isValidExpiryDate(temp)) {
			return null;
		}
		// Returns null unless the date is valid. The year is the last two characters and the month
		// the first two.
		return temp.substring(2, 4);
	}

	/**
	 * Gets the valid month.
	 *
	 * @return the valid month
	 */
	public String getValidMonth() {
		String temp = getValid();
		if (!CardValidator.isValidExpiryDate(temp)) {
			return null;
		}
		return temp.substring(0, 2);
	}

	/**
	 * 验证有效期是否合法
	 *
	 * @return true有效期合法，false不合法
	 */
	public final boolean isValid() {
		return CardValidator.isValidExpiryDate(getValid());
	}
}
