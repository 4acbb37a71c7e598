/*
 * Gives each server process code one named test, so code reading ProcessResDto.processCode can
 * compare through here rather than spell the codes out.
 */
package com.talrinor.wepay.kuang.model;

/**
 * Tells the process codes of ProcessResDto apart. A null code matches nothing.
 */
public final class ProcessCodeChecker {

    public static boolean isInputCardAndMobile(String code) {
        // The literal comes first, so a null code returns false instead of throwing; every method
        // below works the same way.
        return "inputCardAndMobile".equals(code);
    }

    public static boolean isSelectBankCard(String code) {
        return "selectBankCard".equals(code);
    }

    public static boolean isCardInfo(String code) {
        return "inputBankCardInfo".equals(code);
    }

    public static boolean isSmsConfirm(String code) {
        return "smsPayConfirm".equals(code);
    }

    public static boolean isPayPwdConfirm(String code) {
        return "payPwdPayConfirm".equals(code);
    }

    public static boolean isSignFail(String code) {
        return "signFail".equals(code);
    }

    public static boolean isPaySuccess(String code) {
        return "paySuccess".equals(code);
    }

    public static boolean isPayFail(String code) {
        return "payFail".equals(code);
    }

    public static boolean isSetPwdSuccess(String code) {
        // The set-password results are codes of their own, separate from the pay results.
        return "setPwdSuccess".equals(code);
    }

    public static boolean isSetPwdFail(String code) {
        return "setPwdFail".equals(code);
    }

}
