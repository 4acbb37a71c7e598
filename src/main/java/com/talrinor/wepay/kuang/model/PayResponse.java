/*
 * Wraps a pay reply's ProcessResDto and answers the flow's questions about it (paid, failed, or a
 * verify error naming the wrong field), and builds the host's result from it.
 */
package com.talrinor.wepay.kuang.model;

import com.talrinor.wepay.TradeResultInfo;

import java.io.Serializable;

/**
 * Reply of the pay and set-pay-password requests.
 */
public class PayResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    // Created up front: the mock fills it right after new PayResponse()
    public ProcessResDto processResDto = new ProcessResDto();

    public boolean isPaySuccess() {
        // Every check here compares a constant against the field, so a null code or flag gives
        // false.
        return ProcessCodeChecker.isPaySuccess(processResDto.processCode);
    }

    public boolean isPayFail() {
        return ProcessCodeChecker.isPayFail(processResDto.processCode);
    }

    // The user stays on the confirm page; errorFlag names the wrong field
    public boolean isPayVerifyFail() {
        return "payError".equals(processResDto.processCode);
    }

    public boolean isBirthdayError() {
        return "birthError".equals(processResDto.errorFlag);
    }

    public boolean isPayPwdError() {
        return "payPwdError".equals(processResDto.errorFlag);
    }

    public boolean isSMSError() {
        return "smsError".equals(processResDto.errorFlag);
    }

    /**
     * The result handed back to the host app.
     */
    public TradeResultInfo getTradeRestultInfo() {
        // A new object on each call, holding the step's four result strings; the other step fields
        // are dropped.
        TradeResultInfo info = new TradeResultInfo();
        info.processCode = processResDto.processCode;
        info.payResultTitle = processResDto.payResultTitle;
        info.payResultMessage = processResDto.payResultMessage;
        info.token = processResDto.token;
        return info;
    }

}
