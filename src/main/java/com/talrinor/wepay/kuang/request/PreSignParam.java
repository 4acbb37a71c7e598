/*
 * Request for the pre-sign step, sent to /wepaysdk/preSign with a BindCardResult response. Besides
 * the shared merchant order fields it carries only the card number, holder mobile, SMS flag and
 * card source. uiBankCardSource defaults to NEW and uiPreSignSource to PreSignSource.NONE until
 * the caller changes them.
 */
package com.talrinor.wepay.kuang.request;

import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.kuang.model.PreSignSource;

public class PreSignParam extends RequestParam {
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

    //银行卡源，老卡BIND，新卡NEW；
    public String uiBankCardSource = "NEW";
    //是否启用短信；
    public boolean uiUseSms;
    //绑定手机号；
    public String uiCardHolderMobile;
    //卡号；
    public String uiBankCardNum;
    // 预签约回传数据
    public String uiPreSignSource = PreSignSource.NONE;

    
    /**
     * No field is encrypted here, so the card number and mobile are sent as set.
     */
    @Override
    protected void onEncrypt() {

    }
}
