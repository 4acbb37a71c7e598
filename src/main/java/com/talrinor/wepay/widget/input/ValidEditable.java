/*
 * Overrides the replace method that the other edits go through and reruns fix after each change;
 * the fixing flag stops fix's own deletes and inserts from recursing.
 */
package com.talrinor.wepay.widget.input;

import android.text.SpannableStringBuilder;

/**
 * Editable of the "MM/YY" expiry fields: digits only, at most 4, with a slash after the month once
 * the year begins. With exactly 2 digits there is no slash, so DEL can go back past it.
 */
public class ValidEditable extends SpannableStringBuilder {

    /** Set while the text is being fixed up, so the fixes are not fixed again. */
    private boolean fixing = false;

    public ValidEditable(CharSequence source) {
        super(source);
    }

    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        super.replace(start, end, tb, tbstart, tbend);
        if (!fixing) {
            fixing = true;
            fix();
            fixing = false;
        }
        return this;
    }

    /**
     * Small deletes and inserts only, so the cursor and the other spans stay in place.
     */
    private void fix() {
        // Walks backward, so a delete never shifts an index still to be checked; the old slash is
        // dropped here too.
        for (int i = length() - 1; i >= 0; i--) {
            char c = charAt(i);
            if (c < '0' || c > '9') {
                delete(i, i + 1);
            }
        }
        if (length() > 4) {
            delete(4, length());
        }
        if (length() > 2) {
            // E.g. "123" becomes "12/3", and a fifth digit typed into "12/34" is cut, so it stays
            // "12/34".
            insert(2, "/");
        }
    }
}
