/*
 * Binds each request class to its endpoint URL and response type by calling
 * CPProtocolGroup.addAction in a static initializer. These registrations happen once, when this
 * class is first initialized. load adds nothing to the group it receives. Most URLs come from
 * ApiUrlBuilder.buildUrl with a path; the certificate request is the one exception.
 */
package com.talrinor.wepay.kuang.request;

import com.talrinor.network.protocol.CPProtocol;
import com.talrinor.network.protocol.CPProtocolAction;
import com.talrinor.network.protocol.CPProtocolGroup;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.request.ApiUrlBuilder;
import com.talrinor.wepay.kuang.model.BankCardBinResponse;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.CertificateData;
import com.talrinor.wepay.kuang.model.PayResponse;

/**
 * 快捷支付接口
 */
public final class WepayActionRegistry implements CPProtocol {
    static {
		// Start, resend, exchange, pre-sign and both sign actions all decode their responses into
		// BindCardResult.
		CPProtocolGroup.addAction(StartParam.class,
				new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepaysdk/start"), BindCardResult.class));
		CPProtocolGroup.addAction(ResendSmsParam.class,
				new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepay/app/resendSMS"), BindCardResult.class));
		CPProtocolGroup.addAction(BankCardTradeParam.class,
				new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepay/app/exchangeToSMS"), BindCardResult.class));
		CPProtocolGroup.addAction(PreSignParam.class,
				new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepaysdk/preSign"), BindCardResult.class));
		CPProtocolGroup.addAction(NewCardSignParam.class,
				new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepaysdk/signByNewBankCard"), BindCardResult.class));
		CPProtocolGroup.addAction(BindCardSignParam.class,
				new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepaysdk/signByBindBankCard"), BindCardResult.class));
		// The three pay actions and setPayPwd decode their responses into PayResponse instead.
		CPProtocolGroup.addAction(NewCardSmsPayParam.class,
				new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepaysdk/payByNewBankCardAndSmsConfirm"), PayResponse.class));
		CPProtocolGroup.addAction(BindCardSmsPayParam.class,
				new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepaysdk/payByBindBankCardAndSmsConfirm"), PayResponse.class));
		CPProtocolGroup.addAction(PayPwdConfirmParam.class,
				new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepaysdk/payByPayPwdConfirm"), PayResponse.class));
		CPProtocolGroup.addAction(SetPayPwdParam.class,
				new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepaysdk/setPayPwd"), PayResponse.class));
        
        // 银行卡种类检测；
        CPProtocolGroup.addAction(CardTypeRequest.class,
                new CPProtocolAction(ApiUrlBuilder.buildUrl("/wepay/getBankCardBin"), BankCardBinResponse.class));

        // This URL is built by appending to AppEnvironment.basicUrl rather than through
        // ApiUrlBuilder, so it uses that field's value at the time this block runs.
        CPProtocolGroup.addAction(SdkInfoParam.class,
                new CPProtocolAction(AppEnvironment.basicUrl + "/getWepayCertificate",
                        CertificateData.class));
    }

    /**
     * Empty, because the static block does the registration; calling this method adds nothing.
     */
    @Override
    public final void load(CPProtocolGroup group) {
    }

}
