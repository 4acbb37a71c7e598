/*
 * Turns cents or yuan into plain two-decimal text through BigDecimal, so no locale can change the
 * dot or add grouping.
 */
package com.talrinor.wepay.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Plain amount text for CPAmountTextView: "1234.56", always a dot, no grouping, no symbol.
 */
public final class AmountFormatter {

    /**
     * Cents to yuan, e.g. 123456 gives "1234.56" and -50 gives "-0.50".
     */
    public static String format(long cents) {
        // valueOf(cents, 2) reads cents as the unscaled value, so no division or rounding happens.
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    public static String formatAmount(long cents) {
        return format(cents);
    }

    /**
     * Yuan, rounded to 2 decimals. null gives null.
     */
    public static String format(BigDecimal yuan) {
        return yuan == null ? null : yuan.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
