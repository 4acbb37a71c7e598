/*
 * Serializable, so the new-card entries survive in the flow data; the expiry is held both as valid
 * and split into validYear and validMonth.
 */
package com.talrinor.wepay.kuang.model;

import java.io.Serializable;

/**
 * Card and holder details typed for a new card.
 */
public class CardHolderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String idCard;
    public String userName;
    public String bankCodeEn;
    public String bankCardNum;
    public String bankCardType;
    // Expiry date
    public String valid;
    public String cvv;
    public String bankName;
    public String validYear;
    public String validMonth;

}
