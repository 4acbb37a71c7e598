/*
 * Carries a card bin reply through the flow data and answers the confirm page's questions about
 * it: every bank detail is read from the attached BankInfo, while the type label and the credit
 * test come from bankCardType through BankCardUtils.
 */
package com.talrinor.wepay.kuang.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Bank and card type of a card number. The bank details come from the BankInfo attached with
 * setBankInfo; without one the getters return null, "" or false.
 */
public class BankCardBinResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bankCodeEn;
    // CREDIT/DEBIT, or CC/DC from the card bin lookup
    public String bankCardType;
    // Lower-case "c", as the server names it
    public String bankcardNum;
    // Not transient: it must survive the Bundle round trip of the flow data
    private BankInfo bankInfo;

    public void setBankInfo(BankInfo bankInfo) {
        // Kept by reference; BindCardResult.getCardBinInfo calls this with the matching supported
        // bank.
        this.bankInfo = bankInfo;
    }

    public String getBankName() {
        return bankInfo != null ? bankInfo.bankName : null;
    }

    public String getCardTypeName() {
        // Works for both type spellings: "CC" and "CREDIT" give the same label.
        return BankCardUtils.getCardTypeName(bankCardType);
    }

    public String getBankLogo() {
        return bankInfo != null ? bankInfo.bankLogo : null;
    }

    // Whether a credit card of this bank needs its expiry date
    public boolean getCreditValid() {
        return bankInfo != null && bankInfo.creditNeedValid;
    }

    // Whether a credit card of this bank needs its CVV
    public boolean getCreditCVV() {
        return bankInfo != null && bankInfo.creditNeedCvv;
    }

    public String getBankProtocolUrl() {
        return bankInfo != null ? bankInfo.creditCardAgreementUrl : null;
    }

    /**
     * The bank's own agreement is a credit card agreement, so it is shown for a credit card whose
     * bank has one.
     */
    public boolean isNeedShowBankProtocol() {
        // E.g. "CC" with an agreement URL gives true; "DC", or a missing or empty URL, gives
        // false.
        return BankCardUtils.isCreditCard(bankCardType) && !TextUtils.isEmpty(getBankProtocolUrl());
    }

}
