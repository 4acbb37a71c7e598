/*
 * Serializable, so the confirm page's entries can travel in the flow data; fields not entered stay
 * null.
 */
package com.talrinor.wepay.kuang.model;

import java.io.Serializable;

/**
 * What the user enters on the confirm page.
 */
public class BankCardHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    // SMS code
    public String checkcode;
    public String payPwd;
    public String birthday;

}
