/*
 * Focus and keyboard helpers for text fields: requestFocus and focusAndShow only move focus and
 * the cursor, leaving the keyboard to focus listeners, while showKeyboard asks the system input
 * method directly.
 */
package com.talrinor.wepay.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class InputUtils {

    /**
     * Focuses the field with the cursor at the end. The system IME is not opened: fields bound to
     * KeyboardHelper show the custom keyboard from their own focus listener.
     */
    public static void requestFocus(EditText edit) {
        edit.requestFocus();
        // Puts the cursor after the last character, e.g. at index 4 for "1234".
        edit.setSelection(edit.length());
    }

    /**
     * Opens the system soft keyboard for a field not bound to KeyboardHelper.
     */
    public static void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The boolean result of showSoftInput is ignored.
        imm.showSoftInput(v, 0);
    }

    /**
     * Moves focus now; the keyboard then comes from the field's focus listener. The last call wins.
     */
    public static void focusAndShow(EditText edit) {
        requestFocus(edit);
    }
}
