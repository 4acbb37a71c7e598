/*
 * Opens a quick-payment session with only the shared merchant order fields, sent to
 * /wepaysdk/start with a BindCardResult response. The amount is a long, and the currency defaults
 * to CNY.
 */
package com.talrinor.wepay.kuang.request;

import com.talrinor.network.protocol.RequestParam;

public class StartParam extends RequestParam {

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
    //订单编号；商户系统内部
    public String merchantTradeNum;
    //订单名称；
    public String merchantTradeName;
    //订单描述；忽略
    public String merchantTradeDescription;
    //交易时间 yyyyMMddHHmmss
    public String merchantTradeTime;
    //订单金额；
    public long merchantTradeAmount;
    //交易币种；
    public String merchantCurrency = "CNY";
    //通知地址；忽略
    public String merchantNotifyUrl;

    
    /**
     * Nothing to encrypt, since this class declares no card or secret field.
     */
    @Override
    protected void onEncrypt() {

    }
}
