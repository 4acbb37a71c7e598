/*
 * Wraps plain text in a SpannableString so spans can be set on it later; toSpannable is the same
 * call.
 */
package com.talrinor.wepay.util;

import android.text.SpannableString;

/**
 * Turns string resources into SpannableString. null gives null.
 */
public final class TextFormatter {

    public static SpannableString format(String text) {
        return text == null ? null : new SpannableString(text);
    }

    public static SpannableString toSpannable(String text) {
        return format(text);
    }
}
