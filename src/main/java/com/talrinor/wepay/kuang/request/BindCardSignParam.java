/*
 * Carries the order fields and the bound-card details for signing a payment with a card the user
 * already has. WepayActionRegistry maps this class to /wepaysdk/signByBindBankCard and expects a
 * BindCardResult back. The fields are public and the caller sets them directly. onEncrypt is
 * empty, so every field, including the CVV and validity, is sent exactly as set.
 */
package com.talrinor.wepay.kuang.request;

import com.talrinor.network.protocol.RequestParam;

public class BindCardSignParam extends RequestParam {
    //-----------公共------------
    //商户pin；
    public String merchantJdPin;
    //商户系统订单号；
    public String merchantOuterOrderNum;
    //商户编号；
    public String merchantNum;
    public String merchantToken;
    //签名信息；
    public String merchantSign;

    //备注；
    public String merchantRemark;
    //商户用户id;
    public String merchantUserId;
    //用户手机号码；
    public String merchantMobile;
    //订单编号；
    public String merchantTradeNum;
    //订单名称；
    public String merchantTradeName;
    //订单描述；
    public String merchantTradeDescription;
    //交易时间 yyyyMMddHHmmss
    public String merchantTradeTime;
    //订单金额；
    public long merchantTradeAmount;
    //交易币种；
    public String merchantCurrency = "CNY";
    //通知地址；
    public String merchantNotifyUrl;

    //银行卡源，老卡BIND，新卡NEW；
    public String uiBankCardSource;
    //卡id；
    public String uiBankCardId;

    //////////////////////////////////////////////////////////////////////////
    //银行卡类型；借记卡/贷记卡；
    public String uiBankCardType;
    //是否启用短信；
    public boolean uiUseSms;

    //////////////////////////////////////////////////////////////////////////
    //绑定手机号；
    public String uiCardHolderMobile;
    //cvv；
    public String uiBankCardCvv;
    //有效期（MMYY）；
    public String uiBankCardValid;
    
    /**
     * Left empty: unlike the SMS and password requests, no field here is RSA-encrypted.
     */
    @Override
    protected void onEncrypt() {
        
    }
}
