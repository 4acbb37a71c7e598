/*
 * Serializable so it can travel as an intent extra; PayResponse.getTradeRestultInfo fills it from
 * the ProcessResDto of a pay reply.
 */
package com.talrinor.wepay;

import java.io.Serializable;

/**
 * The payment result returned to the host app under WePay.PAY_RESULT. All fields stay null when
 * the user leaves before paying.
 */
public class TradeResultInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // "paySuccess" or "payFail"
    public String processCode;
    public String payResultTitle;
    public String payResultMessage;
    public String token;

}
