/*
 * Maps both card type spellings onto one credit test, one debit test and one display label, so
 * callers need not compare type strings themselves.
 */
package com.talrinor.wepay.kuang.model;

/**
 * Card types come as CREDIT/DEBIT (presign, pickers, bound cards) or CC/DC (card bin lookup).
 * Any other value, null included, is neither credit nor debit.
 */
public final class BankCardUtils {

    public static boolean isCreditCard(String type) {
        // The constant comes first, so a null type gives false instead of throwing.
        return "CREDIT".equals(type) || "CC".equals(type);
    }

    public static boolean isDebitCard(String type) {
        return "DEBIT".equals(type) || "DC".equals(type);
    }

    // Same labels as the bank card picker; "" for an unknown type
    static String getCardTypeName(String type) {
        if (isCreditCard(type)) {
            return "信用卡";
        } else if (isDebitCard(type)) {
            return "储蓄卡";
        }
        return "";
    }

}
