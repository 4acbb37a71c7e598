/*
 * Carries the data for setting a pay password, sent to /wepaysdk/setPayPwd with a PayResponse
 * result. onEncrypt rewrites only uiPayPwd, in place. It stores the Base64 of the password's RSA
 * ciphertext, made with the same inline key string as the other requests.
 */
package com.talrinor.wepay.kuang.request;

import android.text.TextUtils;

import com.talrinor.network.protocol.RequestParam;

import android.util.Base64;

import talrinor.app.server.util.RsaUtil;

public class SetPayPwdParam extends RequestParam {
    public String merchantSign;
    public String merchantToken;
    public String merchantJdPin;
    public String merchantNum;
    public String uiMoblie;
    public String uiPayPwd;
    public String maskMobile;

    @Override
    protected void onEncrypt() {
        // An empty or null password is skipped and stays as it is.
        if (!TextUtils.isEmpty(uiPayPwd)) {
            try {
                byte[] data = RsaUtil.encryptByPublicKey(uiPayPwd.getBytes("UTF-8"), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4sxpaK+YCF1xJ3RIPLn3fGD2ssI/aEyLpxA4DwptUgxlHFCd7WoIEx/LzYkFJViS+oStbmVQmkJisFJlKSHY6xXX1ofFkw0gKyhdJ+RCwMtNud2TMe7NGjKRl5DTOMVfG5X1TgU8sQy/l5Ix2rpYEzVWLY1JuFkdiZpMywiT0BQIDAQAB");
                uiPayPwd = new String(Base64.encodeToString(data, Base64.DEFAULT).getBytes("UTF-8"), "UTF-8");
            } catch (Exception e) {
                // On failure the password is set to null rather than sent in plain text.
                uiPayPwd = null;
                e.printStackTrace();
            }
        }
    }
}
