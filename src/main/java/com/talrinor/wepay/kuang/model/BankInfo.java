/*
 * Serializable along with the reply it comes in; getCardBinInfo matches it to a bin by bankCodeEn,
 * and BankCardBinResponse reads its name, logo, credit flags and agreement URL.
 */
package com.talrinor.wepay.kuang.model;

import java.io.Serializable;

/**
 * A bank the server supports, from the start reply's bank list.
 */
public class BankInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bankName;
    public String rank;
    public String bankCodeEn;
    public String bankLogo;
    public String bankServiceTel;
    public boolean supportCredit;
    public boolean creditNeedCvv;
    public boolean creditNeedValid;
    public boolean supportDebit;
    public String creditCardAgreementUrl;

}
