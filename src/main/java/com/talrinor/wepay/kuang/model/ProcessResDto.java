/*
 * One step of the server's flow, serializable so it can ride along in the flow data;
 * BindCardResult.update replaces it with each reply but carries merchantShortName forward when the
 * new one is empty, and PayResponse reads the result and error fields from it.
 */
package com.talrinor.wepay.kuang.model;

import java.io.Serializable;

/**
 * The step the server asks for next, with the texts and flags that step's page shows.
 */
public class ProcessResDto implements Serializable {

    private static final long serialVersionUID = 1L;

    // Checked through ProcessCodeChecker, e.g. "smsPayConfirm" or "paySuccess"
    public String processCode;
    public String processType;
    public String merchantShortName;
    public String bankCardMessage;
    public String mobileMessage;
    public boolean needInputBirthday;
    public boolean canUsePayPwd;
    // Id of the bound card the step refers to
    public String bankCardId;
    public String signFailMessage;
    public String securityCardHolderIdCard;
    public String securityCardHolderName;
    /**
     * Copied into the host's TradeResultInfo by PayResponse.getTradeRestultInfo.
     */
    public String token;
    public String maskMobile;
    public String payResultTitle;
    public String payResultMessage;
    public boolean canSetPayPwd;
    // "smsError", "payPwdError" or "birthError" with processCode "payError"
    public String errorFlag;

}
