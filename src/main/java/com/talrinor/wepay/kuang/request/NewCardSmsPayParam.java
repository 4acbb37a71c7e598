/*
 * Sends the final SMS-confirmed payment for a new card: the order data, the SMS code, and the card
 * and holder details again. The registry maps it to /wepaysdk/payByNewBankCardAndSmsConfirm,
 * returning a PayResponse. onEncrypt treats two fields the same way, the holder ID and the SMS
 * code, and handles each on its own. An empty or failing one does not stop the other, and each
 * ciphertext replaces the plain value in its own field.
 */
package com.talrinor.wepay.kuang.request;

import android.text.TextUtils;

import com.talrinor.network.protocol.RequestParam;

import android.util.Base64;

import talrinor.app.server.util.RsaUtil;

public class NewCardSmsPayParam extends RequestParam {
    //-----------公共------------

    public String merchantToken;
    /**
     * Declared ahead of the other merchant fields; nothing in this class depends on the order of
     * fields.
     */
    public String merchantSign;

    //商户pin；
    public String merchantJdPin;
    //商户系统订单号；
    public String merchantOuterOrderNum;
    //商户编号；
    public String merchantNum;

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

    //-----------数据------------
    //签约检验信息；
    public String uiSms;
    //持卡人生日；
    public String uiBirthday;
    //银行卡源：NEW；
    public String uiBankCardSource = "NEW";

    //-----------新卡特有附属信息------------
    //银行卡类型；借记卡/贷记卡；
    public String uiBankCardType;
    //银行卡号。
    public String uiBankCardNum;
    //绑定手机号；
    public String uiCardHolderMobile;
    //cvv；
    public String uiBankCardCvv;
    //有效期；
    public String uiBankCardValid;
    //id卡号；
    public String uiCardHolderIdCard;
    //身份证姓名；
    public String uiCardHolderName;
    //银行编码；
    public String uiBankCodeEn;
    
    @Override
    protected void onEncrypt() {
        // The ID is handled first. An empty ID leaves the field as it is, and the SMS block below
        // still runs.
        if (!TextUtils.isEmpty(uiCardHolderIdCard)) {
            try {
                byte[] data = RsaUtil.encryptByPublicKey(uiCardHolderIdCard.getBytes("UTF-8"), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4sxpaK+YCF1xJ3RIPLn3fGD2ssI/aEyLpxA4DwptUgxlHFCd7WoIEx/LzYkFJViS+oStbmVQmkJisFJlKSHY6xXX1ofFkw0gKyhdJ+RCwMtNud2TMe7NGjKRl5DTOMVfG5X1TgU8sQy/l5Ix2rpYEzVWLY1JuFkdiZpMywiT0BQIDAQAB");
                uiCardHolderIdCard = new String(Base64.encodeToString(data, Base64.DEFAULT).getBytes("UTF-8"), "UTF-8");
            } catch (Exception e) {
                // Only the ID is cleared on failure; uiSms is still attempted below.
                uiCardHolderIdCard = null;
                e.printStackTrace();
            }
        }
        
        // Same steps for the SMS code: take its UTF-8 bytes, RSA-encrypt them with the shared key
        // string, then Base64-encode with DEFAULT, which adds line breaks.
        if (!TextUtils.isEmpty(uiSms)) {
            try {
                byte[] data = RsaUtil.encryptByPublicKey(uiSms.getBytes("UTF-8"), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4sxpaK+YCF1xJ3RIPLn3fGD2ssI/aEyLpxA4DwptUgxlHFCd7WoIEx/LzYkFJViS+oStbmVQmkJisFJlKSHY6xXX1ofFkw0gKyhdJ+RCwMtNud2TMe7NGjKRl5DTOMVfG5X1TgU8sQy/l5Ix2rpYEzVWLY1JuFkdiZpMywiT0BQIDAQAB");
                uiSms = new String(Base64.encodeToString(data, Base64.DEFAULT).getBytes("UTF-8"), "UTF-8");
            } catch (Exception e) {
                // Cleared on failure, so the plain code is never left in the request.
                uiSms = null;
                e.printStackTrace();
            }
        }
    }
}
