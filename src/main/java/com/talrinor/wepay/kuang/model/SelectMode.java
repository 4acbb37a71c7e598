/*
 * NONE and PRESIGN equal their own names, while the two sign modes are camel-case strings that
 * differ from their constant names.
 */
package com.talrinor.wepay.kuang.model;

/**
 * Values of TradeFlowData.processState: the sign request a resend repeats.
 */
public final class SelectMode {

    public static final String NONE = "NONE";
    public static final String PRESIGN = "PRESIGN";
    public static final String SIGN_BY_NEW_BANK_CARD = "signByNewBankCard";
    public static final String SIGN_BY_BIND_BANK_CARD = "signByBindBankCard";

}
