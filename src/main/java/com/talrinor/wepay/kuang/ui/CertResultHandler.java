/*
 * Handles the certificate lookup result for a WePayStartTask by installing an SSL certificate on
 * PayNetClient. The certificate comes from the locally stored text when the reply says no update
 * is needed, or otherwise from the reply itself, which is then saved to the session. Success
 * advances the task with nextStep, and each failure here calls notifyFailure with code 1.
 * onFailure defers the error to a CertFailTimer, and onFinish hands control back through
 * finishStep.
 */
package com.talrinor.wepay.kuang.ui;

import android.text.TextUtils;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.app.SessionUtil;
import com.talrinor.wepay.app.util.PayNetClient;
import com.talrinor.wepay.kuang.model.CertificateInfo;
import com.talrinor.wepay.util.CertificateUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;

final class CertResultHandler extends ResultHandler<CertificateInfo> {
	final WePayStartTask owner;
	private final String certText;

	CertResultHandler(WePayStartTask owner, String certText) {
		this.owner = owner;
		this.certText = certText;
	}

	@Override
	protected final boolean onStart() {
		return true;
	}

	@Override
	protected final void onFinish() {
		this.owner.finishStep();
	}

	@Override
	protected final void onFailure(int code, String error) {
		// The remaining delay is both the total duration and the tick interval, so the timer
		// simply fires onFinish once that delay has passed.
		long delay = WePayStartTask.getRemainingDelay(this.owner);
		new CertFailTimer(this, delay, delay, error).start();
		finish();
	}

	@Override
	protected final void onSuccess(CertificateInfo data, String message) {
		// No update needed: use the locally stored certificate
		if (!data.isNeedUpdate) {
			// Local path: a missing or empty stored certificate fails before any parsing is
			// attempted.
			if (TextUtils.isEmpty(this.certText)) {
				notifyFailure(1, "本地空的证书");
				return;
			}
			byte[] bytes = this.certText.getBytes();
			try {
				PayNetClient
						.setSslCertificate(CertificateUtils
								.generateCertificate(new ByteArrayInputStream(bytes)));
			} catch (CertificateException e) {
				e.printStackTrace();
				notifyFailure(1, "本地证书被破坏");
				return;
			}
		} else {
			if (!TextUtils.isEmpty(data.certificate)) {
				byte[] bytes = data.certificate.getBytes();
				try {
					PayNetClient.setSslCertificate(CertificateUtils.generateCertificate(new ByteArrayInputStream(
							bytes)));
				} catch (CertificateException e) {
					e.printStackTrace();
					notifyFailure(1, "网络证书被破坏");
					return;
				}
				// Only a certificate that parsed without error is persisted. A corrupt one returns
				// above, leaving the stored copy as it was.
				SessionUtil.saveCertificate(data.certificate);
			} else {
				notifyFailure(1, "网络空的证书");
				return;
			}
		}
		// Reached only after a certificate was installed, because every failure branch above
		// returns first.
		this.owner.nextStep();
	}
}
