/*
 * Describes the calling client for the /getWepayCertificate request, whose URL the registry builds
 * from AppEnvironment.basicUrl and whose response maps to CertificateData. Because these are field
 * initializers, the device ID and SIM serial are read from AppEnvironment.getIMEI and getIMSI each
 * time an instance is created.
 */
package com.talrinor.wepay.kuang.request;

import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.app.AppEnvironment;

public class SdkInfoParam extends RequestParam {
    /**
     * sdk版本号
     */
    public String sdkAppVersion = "1.0";
    /**
     * WepayService版本号
     */
    public String sdkFunVersion = "1.0";
    /**
     * 传递给sdk的设备ID
     */
    public String sdkDeviceId = AppEnvironment.getIMEI();
    /**
     * 请求sdk端的客户端名称
     */
    public String sdkClientName = "android";
    /**
     * sdk端传递过来的simSerialNo
     */
    public String sdkSimSerialNo = AppEnvironment.getIMSI();
    /**
     * sdk调用方签名校验
     */
    public String sdkInternalSign = null;
    /**
     * sdk中meta-data中信息。
     */
    public String sdkCertificateMD5;

    @Override
    protected void onEncrypt() {

    }
}
