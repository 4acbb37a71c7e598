/*
 * Collects the order data and the full details of a card that is not yet bound: number, CVV,
 * validity, holder ID and name, and bank code. The registry routes it to
 * /wepaysdk/signByNewBankCard with a BindCardResult response. uiBankCardSource defaults to NEW and
 * uiPreSignSource to PreSignSource.NONE, so a caller that never sets them sends those values.
 * onEncrypt rewrites only uiCardHolderIdCard; the card number, CVV and validity are sent as set.
 */
package com.talrinor.wepay.kuang.request;

import android.text.TextUtils;

import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.kuang.model.PreSignSource;

import android.util.Base64;

import talrinor.app.server.util.RsaUtil;

public class NewCardSignParam extends RequestParam {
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
    public String uiBankCardSource = "NEW";
    
    //////////////////////////////////////////////////////////////////////////
    //绑定手机号；
    public String uiCardHolderMobile;
    //卡号；
    public String uiBankCardNum;
    //cvv；
    public String uiBankCardCvv;
    //有效期（MMYY）；
    public String uiBankCardValid;
    //身份证；
    public String uiCardHolderIdCard;
    //姓名；
    public String uiCardHolderName;
    //主卡发卡行名称；
    public String uiCardBankName;
    //银行代码；
    public String uiBankCodeEn;
    //是否启用短信；
    public boolean uiUseSms;
    /**
     * Has neither the ui nor the merchant prefix, and onEncrypt does not touch it.
     */
    public String backupHolderMobile;

    //银行卡类型；借记卡/贷记卡；
    public String uiBankCardType;
    // 预签约回传数据
    public String uiPreSignSource = PreSignSource.NONE;

    
    /**
     * The note above marks the ID as optional and unchecked, which is why an empty value is
     * skipped rather than treated as an error.
     */
    @Override
    protected void onEncrypt() {
        // 非必须数据(未进行数据检查);
        if (!TextUtils.isEmpty(uiCardHolderIdCard)) {
            try {
                // Encrypts the ID number's UTF-8 bytes with the inline key string that the other
                // encrypting requests also use.
                byte[] data = RsaUtil.encryptByPublicKey(uiCardHolderIdCard.getBytes("UTF-8"), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4sxpaK+YCF1xJ3RIPLn3fGD2ssI/aEyLpxA4DwptUgxlHFCd7WoIEx/LzYkFJViS+oStbmVQmkJisFJlKSHY6xXX1ofFkw0gKyhdJ+RCwMtNud2TMe7NGjKRl5DTOMVfG5X1TgU8sQy/l5Ix2rpYEzVWLY1JuFkdiZpMywiT0BQIDAQAB");
                // Stores the Base64.DEFAULT output, which has a line break every 76 characters and
                // a trailing newline.
                uiCardHolderIdCard = new String(Base64.encodeToString(data, Base64.DEFAULT).getBytes("UTF-8"), "UTF-8");
            } catch (Exception e) {
                // If encryption fails, the field is cleared, so the request carries no ID number
                // at all rather than the plain one.
                uiCardHolderIdCard = null;
                e.printStackTrace();
            }
        }
    }
}
