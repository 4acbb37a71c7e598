/*
 * Request to resend the SMS code, which the registry maps to /wepay/app/resendSMS with a
 * BindCardResult response. It uses the unprefixed field names (token, jdPin, tradeNum, and
 * tradeAmount as an int), not the merchant* names of the wepaysdk requests. onEncrypt leaves every
 * field as set, including the ID number and CVV.
 */
package com.talrinor.wepay.kuang.request;

import com.talrinor.network.protocol.RequestParam;

public class ResendSmsParam extends RequestParam {
    // 用户token；
    public String token;
    public String mobile;
    public String jdPin;
    public String merchantUserId;

    public String wyBankCardIndex;
    public String jdBankCardIndex;

    //签名信息；
    public String merchantSign;
    //商户编号；
    public String merchantNum;
    //备注；
    public String merchantRemark;
    //订单编号；
    public String tradeNum;
    //订单名称；
    public String tradeName;
    //订单描述；
    public String tradeDescription;
    //交易开始时间 yyyyMMddHHmmss
    public String tradeTime;
    //订单金额；
    public int tradeAmount;
    //交易币种；
    public String currency = "CNY";
    //通知地址；
    public String notifyUrl;

    //身份证号；
    public String idCard;
    //姓名；
    public String userName;

    //银行简称；
    public String bankName;

    //银行编码；
    public String bankCodeEn;
    //银行卡号；
    public String bankCardNum;
    //卡类型；// 1借记卡，2贷记卡；
    public String bankCardType;
    //有效期年；yy
    public String validYear;
    //有效期月；mm
    public String validMonth;
    //cvv；
    public String cvv;

    @Override
    protected void onEncrypt() {
    }
}
