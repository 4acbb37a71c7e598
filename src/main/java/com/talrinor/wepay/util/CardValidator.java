/*
 * Every check is a whole-string regex match through String.matches, so stray spaces, separators or
 * letters fail; the short-named methods just call their longer twins.
 */
package com.talrinor.wepay.util;

/**
 * Format checks for the payment inputs. Pure Java, so it can run before the environment is set up.
 * Every check returns false for null.
 */
public class CardValidator {

    /**
     * 11 digits starting with 1, separators already removed.
     */
    public static boolean isValidMobile(String mobile) {
        // E.g. "13800138000" passes, while "23800138000" and "1380013800" fail.
        return mobile != null && mobile.matches("1[0-9]{10}");
    }

    /**
     * 13 to 19 digits, spaces already removed. No Luhn check.
     */
    public static boolean isValidCardNumber(String cardNum) {
        return cardNum != null && cardNum.matches("[0-9]{13,19}");
    }

    public static boolean isBankCardNum(String cardNum) {
        return isValidCardNumber(cardNum);
    }

    /**
     * 三位数字
     */
    public static boolean isValidCvv(String cvv) {
        // Four-digit codes fail.
        return cvv != null && cvv.matches("[0-9]{3}");
    }

    public static boolean isCvv(String cvv) {
        return isValidCvv(cvv);
    }

    /**
     * "MMYY" with the slash removed, month 01-12. Expiry is not checked.
     */
    public static boolean isValidExpiryDate(String valid) {
        // E.g. "1225" passes, while "1325" and "0025" fail on the month.
        return valid != null && valid.matches("(0[1-9]|1[0-2])[0-9]{2}");
    }

    public static boolean isValidDate(String valid) {
        return isValidExpiryDate(valid);
    }

    /**
     * 15 or 18 digits, 17 digits plus x/X, or the masked forms the server prefills. No checksum.
     */
    public static boolean isIdNum(String idNum) {
        // Masked forms: one digit, 16 asterisks and a digit or x (18 long), or one digit, 13
        // asterisks and a digit (15 long).
        return idNum != null && (idNum.matches("[0-9]{15}|[0-9]{17}[0-9xX]")
                || idNum.matches("[0-9]\\*{16}[0-9xX]|[0-9]\\*{13}[0-9]"));
    }

    /**
     * SMS code or pay code: exactly 6 digits.
     */
    public static boolean isValidCode(String code) {
        // Leading zeros count, so "000000" passes.
        return code != null && code.matches("[0-9]{6}");
    }

    /**
     * New pay password: exactly 6 digits.
     */
    public static boolean isValidPayPassword(String pwd) {
        return isValidCode(pwd);
    }
}
