/*
 * Serializable as an element of BindCardResult's bound-card list, which
 * getInternalIndexByBankCardId searches by bankCardId.
 */
package com.talrinor.wepay.kuang.model;

import java.io.Serializable;

/**
 * A card the user has already bound.
 */
public class BankCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bankCardNum4;
    public String bankName;
    // "DEBIT" or "CREDIT"
    public String bankCardType;
    public String bankCardId;
    public boolean needCompleteCVV;
    public boolean needUpdateValid;
    public String bankCardSource;

    /**
     * Text shown for the card, e.g. "中国工商银行储蓄卡(9239)".
     */
    public String getCardInfoString() {
        // Joins bank name, type label and last four digits with no spaces; an unknown type adds no
        // label.
        return bankName + BankCardUtils.getCardTypeName(bankCardType) + "(" + bankCardNum4 + ")";
    }

}
