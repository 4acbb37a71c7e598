/*
 * Confirms a quick payment with the pay password. The registry maps it to
 * /wepaysdk/payByPayPwdConfirm with a PayResponse result. The caller fills in the order fields, as
 * for the SMS requests. onEncrypt replaces uiPwd with the Base64 text of its RSA ciphertext and
 * leaves every other field, including CVV and validity, unchanged.
 */
package com.talrinor.wepay.kuang.request;

import android.text.TextUtils;

import com.talrinor.network.protocol.RequestParam;

import android.util.Base64;

import talrinor.app.server.util.RsaUtil;

/**
 * 快捷支付支付密码确认
 */
public class PayPwdConfirmParam extends RequestParam {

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

    //-----------UI附属数据------------

    //绑卡的卡id；
    public String uiBankCardId;
    //持卡人生日；
    public String uiBirthday;
    //银行卡源；
    public String uiBankCardSource;
    /**
     * Card type, sent as given; only uiPwd is encrypted.
     */
    public String uiBankCardType;
    //绑定手机号；
    public String uiCardHolderMobile;
    //cvv；
    public String uiBankCardCvv;
    //有效期；
    public String uiBankCardValid;
    //支付密码；
    public String uiPwd;

    
    @Override
    protected void onEncrypt() {
        // A null or empty password is left as it is, so no ciphertext is made for it.
        if (!TextUtils.isEmpty(uiPwd)) {
            try {
                // Encrypts the password's UTF-8 bytes with the same inline key string used for the
                // SMS and ID fields.
                byte[] data = RsaUtil.encryptByPublicKey(uiPwd.getBytes("UTF-8"), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4sxpaK+YCF1xJ3RIPLn3fGD2ssI/aEyLpxA4DwptUgxlHFCd7WoIEx/LzYkFJViS+oStbmVQmkJisFJlKSHY6xXX1ofFkw0gKyhdJ+RCwMtNud2TMe7NGjKRl5DTOMVfG5X1TgU8sQy/l5Ix2rpYEzVWLY1JuFkdiZpMywiT0BQIDAQAB");
                uiPwd = new String(Base64.encodeToString(data, Base64.DEFAULT).getBytes("UTF-8"), "UTF-8");
            } catch (Exception e) {
                // Any exception sets the password to null, so after a failure the request holds no
                // plain-text password.
                uiPwd = null;
                e.printStackTrace();
            }
        }
    }
}
