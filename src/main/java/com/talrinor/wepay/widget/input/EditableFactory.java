/*
 * Editable factory that wraps every source text in a ValidEditable, so fields using it store their
 * text as that type.
 */
package com.talrinor.wepay.widget.input;

import android.text.Editable;

/**
 * @Title: EditableFactory.java
 * @Description: 工厂类覆盖
 */
public final class EditableFactory extends Editable.Factory {

	private static EditableFactory instance = new EditableFactory();

	@Override
	public Editable newEditable(CharSequence source) {
		return new ValidEditable(source);
	}
}
