/*
 * Request parameters holding fixed client version values and device identifiers read from
 * AppEnvironment when the object is created, plus a payload string, with an empty encryption step.
 */
package com.talrinor.wepay.request;

import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.app.AppEnvironment;

public final class SdkRequestParam extends RequestParam
{
	public String sdkAppVersion = "1.0";
	public String sdkFunVersion = "1.0";
	public String sdkDeviceId = AppEnvironment.getIMEI();
	public String sdkClientName = "android";
	public String sdkSimSerialNo = AppEnvironment.getIMSI();
	public String sdkMac = AppEnvironment.macAddress;
	public String sdkInternalSign;
	public String data;

	protected final void onEncrypt()
	{
	}
}
