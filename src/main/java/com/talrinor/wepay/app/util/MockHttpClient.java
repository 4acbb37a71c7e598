/*
 * Serves canned responses for a card-binding and payment flow in place of real network calls. The
 * constructor builds a fixed bank list and two bound cards. handleKeyExchange answers an
 * SdkInfoParam on a plain thread with an encrypted certificate envelope, and stores a fresh RSA
 * key pair in the static rsaKeyPair. executeMockRequest waits one second in an AsyncTask, then
 * picks a response by the request's runtime class and delivers it on the UI thread. Most branches
 * set mockState right before testing it, but some read whatever value an earlier call left there,
 * so the order of calls can change the reply.
 */
package com.talrinor.wepay.app.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.talrinor.maframe.Result;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.kuang.model.BankCardBinResponse;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.BankInfo;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.CertificateData;
import com.talrinor.wepay.kuang.model.CertificateInfo;
import com.talrinor.wepay.kuang.model.PayResponse;
import com.talrinor.wepay.kuang.model.ProcessResDto;
import com.talrinor.wepay.kuang.request.BankCardTradeParam;
import com.talrinor.wepay.kuang.request.BindCardSignParam;
import com.talrinor.wepay.kuang.request.BindCardSmsPayParam;
import com.talrinor.wepay.kuang.request.CardTypeRequest;
import com.talrinor.wepay.kuang.request.NewCardSignParam;
import com.talrinor.wepay.kuang.request.NewCardSmsPayParam;
import com.talrinor.wepay.kuang.request.PayPwdConfirmParam;
import com.talrinor.wepay.kuang.request.PreSignParam;
import com.talrinor.wepay.kuang.request.ResendSmsParam;
import com.talrinor.wepay.kuang.request.SdkInfoParam;
import com.talrinor.wepay.kuang.request.SetPayPwdParam;
import com.talrinor.wepay.kuang.request.StartParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import talrinor.app.server.util.Des3Util;
import talrinor.app.server.util.RsaUtil;

/**
 * 模拟网络请求工具类<br>
 */
@SuppressLint("DefaultLocale")
public final class MockHttpClient {

	// mock的数据模拟状态
	int mockState = 0;
	/**
	 * Bounds the constructor loop, so only the first nine of each ten-entry table become banks.
	 * Values above 10 would index past the ends of those tables.
	 */
	int bankCount = 9;

	// 银行列表
	ArrayList<BankInfo> bankList = new ArrayList<BankInfo>();
	// 绑定的银行卡列表
	ArrayList<BankCardInfo> bindCardList = new ArrayList<BankCardInfo>();
	ArrayList<BankCardInfo> unboundCardList = new ArrayList<BankCardInfo>();
	// rsa密钥对
	public static Map<String, Object> rsaKeyPair = null;

	/**
	 * Builds the shared fixtures once per instance. Every StartParam reply hands out these same
	 * list objects, not copies, so a caller that edits a returned list changes later replies too.
	 */
	public MockHttpClient() {
		String[] bankNames = new String[] { "中国银行", "工商银行", "建设银行", "农业银行", "交通银行", "招商银行",
				"浦发银行", "中信银行", "华夏银行", "光大银行" };
		String[] bankCodes = new String[] { "BC", "ICBC", "CBC", "ABC", "CTB",
				"CMB", "DSB", "CITIC", "HXB", "SB" };
		boolean[] supportCredit = new boolean[] { true, false, true, false,
				true, false, true, false, true, false };
		boolean[] needCvv = new boolean[] { true, false, true, false, false,
				false, true, false, false, false };
		boolean[] needValid = new boolean[] { true, false, true, false, true,
				false, false, false, false, false };
		boolean[] debitSupport = new boolean[] { false, true, false, true,
				false, true, false, true, false, true };
		// The arrays are parallel. Index i describes one bank across all of them, e.g. i = 2 takes
		// the third name and code with credit support, CVV and validity all true and debit false.
		for (int i = 0; i < bankCount; i++) {
			BankInfo bankInfo = new BankInfo();
			bankInfo.bankName = bankNames[i];
			// The rank is just the loop index as text, "0" through "8", so list order and rank
			// always agree.
			bankInfo.rank = String.valueOf(i);
			bankInfo.bankCodeEn = bankCodes[i];
			bankInfo.bankLogo = "http://pic1.ooopic.com/00/86/32/01bOOOPIC9c.jpg";
			bankInfo.bankServiceTel = "95555";
			bankInfo.supportCredit = supportCredit[i];
			bankInfo.creditNeedCvv = needCvv[i];
			bankInfo.creditNeedValid = needValid[i];
			bankInfo.supportDebit = debitSupport[i];
			bankInfo.creditCardAgreementUrl = "http://www.sohu.com";
			bankList.add(bankInfo);
		}

		// 测试数据，已绑定银行卡
		BankCardInfo bankCardInfo1 = new BankCardInfo();
		// A debit card with id "0" that needs neither CVV nor a validity update, so it can be
		// chosen without extra input.
		bankCardInfo1.bankCardNum4 = "9239";
		bankCardInfo1.bankName = "中国工商银行";
		bankCardInfo1.bankCardType = "DEBIT";
		bankCardInfo1.bankCardId = "0";
		bankCardInfo1.needCompleteCVV = false;
		bankCardInfo1.needUpdateValid = false;
		bankCardInfo1.bankCardSource = "WY";
		bindCardList.add(bankCardInfo1);

		// A credit card with id "1" that needs both CVV completion and a validity update, which
		// exercises the extra-input path.
		BankCardInfo bankCardInfo2 = new BankCardInfo();
		bankCardInfo2.bankCardNum4 = "8888";
		bankCardInfo2.bankName = "中国招商银行";
		bankCardInfo2.bankCardType = "CREDIT";
		bankCardInfo2.needCompleteCVV = true;
		bankCardInfo2.needUpdateValid = true;
		bankCardInfo2.bankCardId = "1";
		bankCardInfo2.bankCardSource = "JD";
		bindCardList.add(bankCardInfo2);
	}

	/**
	 * 密钥交换mock请求
	 */
	public final void handleKeyExchange(final RequestParam param,
			final Callbackable<String> callback) {
		// Runs on a raw thread rather than an AsyncTask, so the callback fires on this background
		// thread and not on the UI thread. Callers must post to the UI themselves.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Delays the reply by one second to imitate network latency. An interrupt
					// jumps to the outer catch, and then the callback is skipped.
					Thread.sleep(1000);
					String mockResponse = null;
					if (param instanceof SdkInfoParam) {
						SdkInfoParam sdkInfoParam = (SdkInfoParam) param;
						// An empty certificate digest means the client holds no certificate. State
						// 0 then sends the bundled certificate, while a non-empty digest gives
						// state 1, which reports that no update is needed.
						if (TextUtils.isEmpty(sdkInfoParam.sdkCertificateMD5)) {
							MockHttpClient.this.mockState = 0;
						} else {
							MockHttpClient.this.mockState = 1;
						}
						CertificateData certificateData = new CertificateData();
						CertificateInfo certificateInfo = new CertificateInfo();
						// Reads the raw resource into memory and stores it as text decoded with
						// the platform default charset.
						if (MockHttpClient.this.mockState == 0) {
							certificateInfo.isNeedUpdate = true;
							InputStream inStream = AppEnvironment.sAppContext
									.getResources().openRawResource(R.raw.crt);
							byte[] bytes = null;
							try {
								bytes = readStreamToBytes(inStream);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							// If reading failed the stack trace was printed and bytes is still
							// null, so the certificate stays unset while isNeedUpdate remains
							// true.
							if (bytes != null) {
								certificateInfo.certificate = new String(bytes);
							}
						} else if (MockHttpClient.this.mockState == 1) {
							certificateInfo.isNeedUpdate = false;
							certificateInfo.certificate = null;
						}

						// mock初始化RSA密钥
						byte[] desKey = Des3Util.DEFAULT_KEY;
						// Each key exchange replaces the static pair. It is static so it outlives
						// this instance and holds the pair whose private key encrypted the
						// symmetric key sent below.
						MockHttpClient.rsaKeyPair = RsaUtil.initKey();
						// Encrypts the 3DES key with the new RSA private key, then Base64-encodes
						// it so it fits in a JSON string.
						byte[] encryptedKey = RsaUtil
								.encryptByPrivateKey(
										desKey,
										RsaUtil.getPrivateKey(MockHttpClient.rsaKeyPair));
						certificateData.desKey = Base64.encodeToString(
								encryptedKey, Base64.DEFAULT);
						// The certificate info is serialized to JSON and encrypted with the same
						// 3DES key that travels, RSA-wrapped, in desKey. A receiver must unwrap
						// desKey first to read this field.
						certificateData.certificateData = Des3Util
								.encrypt2HexString(desKey,
										new Gson().toJson(certificateInfo));
						// %s takes the raw JSON object, not a quoted string, so resultData arrives
						// as a nested object inside an envelope whose resultCode is 0.
						String result = "{\"resultData\":%s,\"resultMsg\":\"12345\",\"resultCode\":0}";
						mockResponse = String.format(result,
								new Gson().toJson(certificateData));
					}
					// For any param that is not an SdkInfoParam, mockResponse is still null here
					// and the callback receives null.
					if (callback != null) {
						callback.callback(mockResponse);
					}
				} catch (Exception e) {
					// Any failure during the sleep or the crypto steps ends up here, and the
					// callback is never invoked, so callers must not rely on getting a reply.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 网络请求模拟类
	 */
	public final <DataType> void executeMockRequest(
			final RequestParam param,
			final Callbackable<Result<DataType>> resultCallbackable) {

		// 模拟异步请求
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Serves only as the delay. The null it returns is passed to onPostExecute and
				// ignored there.
				return waitSecond();
			}

			/**
			 * 等待1秒，模拟正常网络请求
			 */
			private String waitSecond() {
				// 将正在进行的线程休眠1秒钟
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				return null;
			}

			// AsyncTask runs this on the UI thread, so every request branch and the final callback
			// execute there, in call order for a serial executor.
			@Override
			protected void onPostExecute(String result) {

				/**
				 * 以下为模拟返回数据
				 */
				Result<DataType> mockResponse = new Result<DataType>();
				// The code is always 0, even for replies that carry signFail or payFail. Failure
				// is signaled only through processCode inside obj.
				mockResponse.code = 0;

				// Logs the request as JSON under a fixed tag. A null param still falls through
				// every instanceof test below and returns a Result with obj null.
				Log.d("MockAsyncHttpClient",
						"mock request:"
								+ (param != null ? new Gson().toJson(param)
										: "mock请求数据为空"));

				// The three identity fields are checked in order, and later branches overwrite
				// processCode. For example, a token plus a userId ends as smsPayConfirm while
				// keeping the bound-card list set by the token branch.
				if (param instanceof StartParam) {

					StartParam startParam = (StartParam) param;

					mockResponse.message = "";
					// 构造响应bean
					BindCardResult bindCardResult = new BindCardResult();
					// 构造进度关键信息bean
					bindCardResult.processResDto = new ProcessResDto();

					// 支持的银行信息
					bindCardResult.supportBankInfoResDtoList = bankList;

					// The token branch does not touch mockState, so the -1 and -2 checks below may
					// still fire on a value left by an earlier request.
					if (!TextUtils.isEmpty(startParam.merchantToken)) {

						bindCardResult.processResDto.processCode = "selectBankCard";
						bindCardResult.processResDto.merchantShortName = "示例商户";

						// 模拟已绑定银行卡
						bindCardResult.userBindBankCardResDtoList = bindCardList;

					}

					// The pin branch resets mockState to 0 and points bankCardId at "2", a value
					// not found among the ids of the two fixture cards.
					if (!TextUtils.isEmpty(startParam.merchantJdPin)) {
						MockHttpClient.this.mockState = 0;

						if (MockHttpClient.this.mockState == 0) {
							bindCardResult.processResDto.processCode = "selectBankCard";
							bindCardResult.processResDto.merchantShortName = "示例商户pin";
							bindCardResult.processResDto.bankCardMessage = null;
							bindCardResult.processResDto.mobileMessage = null;
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
							// 模拟已绑定银行卡
							bindCardResult.userBindBankCardResDtoList = bindCardList;
							bindCardResult.processResDto.bankCardId = "2";
						}
					}

					// Only the process code changes here. Other fields keep whatever the token or
					// pin branch set.
					if (!TextUtils.isEmpty(startParam.merchantUserId)) {

						bindCardResult.processResDto.processCode = "smsPayConfirm";
					}

					// With no identity at all the client goes to new-card entry. mockState is
					// forced to 0, so the inputCardAndMobile branch is the one taken.
					if (TextUtils.isEmpty(startParam.merchantToken)
							&& TextUtils.isEmpty(startParam.merchantJdPin)
							&& TextUtils.isEmpty(startParam.merchantUserId)) {

						// 进入新卡页面
						MockHttpClient.this.mockState = 0;

						if (MockHttpClient.this.mockState == 0) {

							bindCardResult.processResDto.processCode = "inputCardAndMobile";
							bindCardResult.processResDto.merchantShortName = "示例商户";
							bindCardResult.processResDto.bankCardMessage = null;
							bindCardResult.processResDto.mobileMessage = null;
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
						} else {
							// 模拟已绑定银行卡
							bindCardResult.userBindBankCardResDtoList = bindCardList;
						}

						if (MockHttpClient.this.mockState == 1) {

							// 选择绑定银行卡
							bindCardResult.processResDto.processCode = "selectBankCard";
							bindCardResult.processResDto.merchantShortName = "示例商户";
							bindCardResult.processResDto.bankCardId = "1";
						}
					}

					// These checks read shared state. After a ResendSmsParam leaves mockState at
					// -1, a StartParam carrying only a token or userId returns signFail here.
					if (MockHttpClient.this.mockState == -1) {

						bindCardResult.processResDto.processCode = "signFail";
						bindCardResult.processResDto.bankCardMessage = null;
						bindCardResult.processResDto.mobileMessage = null;
						bindCardResult.processResDto.needInputBirthday = false;
						bindCardResult.processResDto.canUsePayPwd = false;
						// 模拟签约失败
						bindCardResult.processResDto.signFailMessage = "签约失败啦！！签约失败啦！！";
						bindCardResult.processResDto.bankCardId = "0";
					}

					if (MockHttpClient.this.mockState == -2) {

						bindCardResult.processResDto.processCode = "result";
						bindCardResult.processResDto.bankCardMessage = null;
						bindCardResult.processResDto.mobileMessage = null;
						bindCardResult.processResDto.needInputBirthday = false;
						bindCardResult.processResDto.canUsePayPwd = false;
						bindCardResult.processResDto.bankCardId = "0";
					}

					// The cast is unchecked. The caller's DataType must be BindCardResult, or a
					// ClassCastException appears where the caller reads obj.
					mockResponse.obj = (DataType) bindCardResult;
				} else if (param instanceof PreSignParam) {
					PreSignParam parsignParam = (PreSignParam) param;
					// This message is replaced on the next line, so an empty mobile number still
					// yields an empty message.
					if (TextUtils.isEmpty(parsignParam.uiCardHolderMobile)) {
						mockResponse.message = "error: mobile is empty";
					}
					mockResponse.message = "";

					// 构造响应bean
					BindCardResult bindCardResult = new BindCardResult();
					// 构造进度关键信息bean
					bindCardResult.processResDto = new ProcessResDto();
					// 卡属性信息bean
					BankCardBinResponse bankCardBinResponse = new BankCardBinResponse();
					// 模拟银行卡位数
					bankCardBinResponse.bankcardNum = parsignParam.uiBankCardNum;

					// The SMS path goes straight to confirmation. The other path returns card-bin
					// data and asks for cardholder details.
					if (parsignParam.uiUseSms) {

						MockHttpClient.this.mockState = 0;

						if (MockHttpClient.this.mockState == 0) {

							// Builds the card label from the last four characters of
							// uiBankCardNum, e.g. "6222021234567890" gives "7890". A number
							// shorter than four characters throws StringIndexOutOfBoundsException,
							// and a null one throws NullPointerException.
							bindCardResult.processResDto.processCode = "smsPayConfirm";
							// 模拟数据
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(index"
									+ parsignParam.uiBankCardNum
											.substring(parsignParam.uiBankCardNum
													.length() - 4) + ")付款" + ",";
							bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = true;
						}

						if (MockHttpClient.this.mockState == -1) {

							bindCardResult.processResDto.processCode = "signFail";
							bindCardResult.processResDto.bankCardMessage = null;
							bindCardResult.processResDto.mobileMessage = null;
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
							// 模拟签约失败
							bindCardResult.processResDto.signFailMessage = "签约失败啦！！签约失败啦！！";
							bindCardResult.processResDto.bankCardId = "0";
						}
					} else {

						// 模拟不同卡属性数据，BC,DEBIT||BC,CREDIT||ICBC,DEBIT||ABC,CREDIT
						MockHttpClient.this.mockState = 1;

						// The state maps to a card bin: 0 is BC/DEBIT, 1 is BC/CREDIT, 2 is
						// ICBC/DEBIT and 3 is ABC/CREDIT. The assignment above picks 1.
						if (MockHttpClient.this.mockState == 0) {
							bankCardBinResponse.bankCodeEn = "BC";
							bankCardBinResponse.bankCardType = "DEBIT";
						} else if (MockHttpClient.this.mockState == 1) {
							bankCardBinResponse.bankCodeEn = "BC";
							bankCardBinResponse.bankCardType = "CREDIT";
						} else if (MockHttpClient.this.mockState == 2) {
							bankCardBinResponse.bankCodeEn = "ICBC";
							bankCardBinResponse.bankCardType = "DEBIT";
						} else if (MockHttpClient.this.mockState == 3) {
							bankCardBinResponse.bankCodeEn = "ABC";
							bankCardBinResponse.bankCardType = "CREDIT";
						}

						bindCardResult.bankCardBinResDto = bankCardBinResponse;

						// 模拟输入个人信息
						MockHttpClient.this.mockState = 0;
						// The state is set to 0 again, so this reply asks for birthday and
						// identity input with prefilled holder fields, and it leaves mockState at
						// 0 for later calls.
						if (MockHttpClient.this.mockState == 0) {

							bindCardResult.processResDto.processCode = "inputBankCardInfo";
							bindCardResult.processResDto.bankCardMessage = null;
							bindCardResult.processResDto.mobileMessage = null;
							bindCardResult.processResDto.needInputBirthday = true;
							bindCardResult.processResDto.canUsePayPwd = true;
							bindCardResult.processResDto.securityCardHolderIdCard = "110101199001011234";
							bindCardResult.processResDto.securityCardHolderName = "张三";
						}

						// 模拟下一步验证支付
						if (MockHttpClient.this.mockState == 1) {

							bindCardResult.processResDto.processCode = "smsPayConfirm";
							// 模拟数据
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(1234)付款，";
							bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
							bindCardResult.processResDto.needInputBirthday = true;
							bindCardResult.processResDto.canUsePayPwd = true;
							// 模拟已绑定银行卡
							bindCardResult.userBindBankCardResDtoList = bindCardList;
							bindCardResult.processResDto.bankCardId = "0";
						}

						// 模拟签约失败
						if (MockHttpClient.this.mockState == -1) {

							bindCardResult.processResDto.processCode = "signFail";
							bindCardResult.processResDto.bankCardMessage = null;
							bindCardResult.processResDto.mobileMessage = null;
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
							// 模拟签约失败
							bindCardResult.processResDto.signFailMessage = "签约失败啦！！签约失败啦！！";
							bindCardResult.processResDto.bankCardId = "0";
						}
					}

					mockResponse.obj = (DataType) bindCardResult;
				} else if (param instanceof ResendSmsParam) {

					// 模拟签约失败
					MockHttpClient.this.mockState = -1;

					// mockState is already -1 from the line above, so every resend returns
					// signFail and leaves -1 behind for later StartParam calls.
					ResendSmsParam resendSmsParam = (ResendSmsParam) param;

					mockResponse.message = "";

					// 构造响应bean
					BindCardResult bindCardResult = new BindCardResult();
					// 构造进度关键信息bean
					bindCardResult.processResDto = new ProcessResDto();

					if (MockHttpClient.this.mockState == 0) {

						bindCardResult.processResDto.processCode = "smsPayConfirm";
						// 模拟数据
						bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(index"
								+ resendSmsParam.wyBankCardIndex + ")付款" + ",";
						bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
						bindCardResult.processResDto.needInputBirthday = false;
						bindCardResult.processResDto.canUsePayPwd = false;
					}

					// A failure reply clears the display messages and points bankCardId at fixture
					// card "0".
					if (MockHttpClient.this.mockState == -1) {

						bindCardResult.processResDto.processCode = "signFail";
						bindCardResult.processResDto.bankCardMessage = null;
						bindCardResult.processResDto.mobileMessage = null;
						bindCardResult.processResDto.needInputBirthday = false;
						bindCardResult.processResDto.canUsePayPwd = false;
						// 模拟签约失败
						bindCardResult.processResDto.signFailMessage = "签约失败啦！！签约失败啦！！";
						bindCardResult.processResDto.bankCardId = "0";
					}

					mockResponse.obj = (DataType) bindCardResult;
				} else if (param instanceof BindCardSignParam) {

					BindCardSignParam bindCardSignParam = (BindCardSignParam) param;

					mockResponse.message = "";

					// 构造响应bean
					BindCardResult bindCardResult = new BindCardResult();
					// 构造进度关键信息bean
					bindCardResult.processResDto = new ProcessResDto();

					// Both paths reply smsPayConfirm with the card id in the label. Without SMS
					// the reply also requires a birthday and allows the pay password, while with
					// SMS it allows neither.
					if (bindCardSignParam.uiUseSms) {

						MockHttpClient.this.mockState = 0;

						if (MockHttpClient.this.mockState == 0) {

							bindCardResult.processResDto.processCode = "smsPayConfirm";
							// 模拟数据
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(index"
									+ bindCardSignParam.uiBankCardId + ")付款"
									+ ",";
							bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
						}

						if (MockHttpClient.this.mockState == -1) {

							bindCardResult.processResDto.processCode = "signFail";
							bindCardResult.processResDto.bankCardMessage = null;
							bindCardResult.processResDto.mobileMessage = null;
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
							// 模拟签约失败
							bindCardResult.processResDto.signFailMessage = "签约失败啦！！签约失败啦！！";
							bindCardResult.processResDto.bankCardId = "0";
						}
					} else {

						// Forced to 0 like the SMS path, so the -1 branch below is reached only if
						// this assignment changes.
						MockHttpClient.this.mockState = 0;

						if (MockHttpClient.this.mockState == 0) {

							bindCardResult.processResDto.processCode = "smsPayConfirm";
							// 模拟数据
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(index"
									+ bindCardSignParam.uiBankCardId + ")付款"
									+ ",";
							bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
							bindCardResult.processResDto.needInputBirthday = true;
							bindCardResult.processResDto.canUsePayPwd = true;
						}

						if (MockHttpClient.this.mockState == -1) {

							bindCardResult.processResDto.processCode = "signFail";
							bindCardResult.processResDto.bankCardMessage = null;
							bindCardResult.processResDto.mobileMessage = null;
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
							// 模拟签约失败
							bindCardResult.processResDto.signFailMessage = "签约失败啦！！签约失败啦！！";
							bindCardResult.processResDto.bankCardId = "0";
						}
					}

					mockResponse.obj = (DataType) bindCardResult;
				} else if (param instanceof BankCardTradeParam) {

					// The state is fixed at 0, so a trade request always gets smsPayConfirm with
					// the pay password allowed and the index echoed in the label.
					MockHttpClient.this.mockState = 0;

					BankCardTradeParam bankCardTradeParam = (BankCardTradeParam) param;

					mockResponse.message = "";

					// 构造响应bean
					BindCardResult bindCardResult = new BindCardResult();
					// 构造进度关键信息bean
					bindCardResult.processResDto = new ProcessResDto();

					if (MockHttpClient.this.mockState == 0) {

						bindCardResult.processResDto.processCode = "smsPayConfirm";
						// 模拟数据
						bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(index"
								+ bankCardTradeParam.wyBankCardIndex + ")付款"
								+ ",";
						bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
						bindCardResult.processResDto.needInputBirthday = false;
						bindCardResult.processResDto.canUsePayPwd = true;
					}

					if (MockHttpClient.this.mockState == -1) {

						bindCardResult.processResDto.processCode = "signFail";
						bindCardResult.processResDto.bankCardMessage = null;
						bindCardResult.processResDto.mobileMessage = null;
						bindCardResult.processResDto.needInputBirthday = false;
						bindCardResult.processResDto.canUsePayPwd = false;
						// 模拟签约失败
						bindCardResult.processResDto.signFailMessage = "签约失败啦！！签约失败啦！！";
						bindCardResult.processResDto.bankCardId = "0";
					}

					mockResponse.obj = (DataType) bindCardResult;
				} else if (param instanceof NewCardSignParam) {
					NewCardSignParam newCardSignParam = (NewCardSignParam) param;

					// 构造响应bean
					BindCardResult bindCardResult = new BindCardResult();
					// 构造进度关键信息bean
					bindCardResult.processResDto = new ProcessResDto();

					// The SMS reply uses the "(index" label form and offers the pay password.
					// Message is left unset in this path.
					if (newCardSignParam.uiUseSms) {
						MockHttpClient.this.mockState = 0;

						if (MockHttpClient.this.mockState == 0) {

							bindCardResult.processResDto.processCode = "smsPayConfirm";
							// 模拟数据
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(index"
									+ newCardSignParam.uiBankCardNum
											.substring(newCardSignParam.uiBankCardNum
													.length() - 4) + ")付款"
									+ ",";
							bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = true;
						}

						if (MockHttpClient.this.mockState == -1) {

							bindCardResult.processResDto.processCode = "signFail";
							bindCardResult.processResDto.bankCardMessage = null;
							bindCardResult.processResDto.mobileMessage = null;
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
							// 模拟签约失败
							bindCardResult.processResDto.signFailMessage = "签约失败啦！！签约失败啦！！";
							bindCardResult.processResDto.bankCardId = "0";
						}
					} else {
						mockResponse.message = "";
						// The non-SMS path chooses among eight canned states. With 0 the label has
						// no "index" text, a birthday is required and the pay password is not
						// offered.
						MockHttpClient.this.mockState = 0;
						if (MockHttpClient.this.mockState == 0) {

							bindCardResult.processResDto.processCode = "smsPayConfirm";
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡("
									+ newCardSignParam.uiBankCardNum
											.substring(newCardSignParam.uiBankCardNum
													.length() - 4) + ")付款"
									+ ",";
							// 模拟数据
							bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
							bindCardResult.processResDto.needInputBirthday = true;
							bindCardResult.processResDto.canUsePayPwd = false;
						} else if (MockHttpClient.this.mockState == 1) {

							bindCardResult.processResDto.processCode = "smsPayConfirm";
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡("
									+ newCardSignParam.uiBankCardNum
											.substring(newCardSignParam.uiBankCardNum
													.length() - 4) + ")付款"
									+ ",";
							bindCardResult.processResDto.mobileMessage = "（手机尾号2234）";
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = true;
						}

						else if (MockHttpClient.this.mockState == 2) {

							// 模拟数据
							bindCardResult.processResDto.processCode = "payPwdPayConfirm";
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(1234)付款，";
							bindCardResult.processResDto.mobileMessage = null;
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = true;
							bindCardResult.processResDto.bankCardId = "0";
						}

						// 模拟下一步短信验证码支付
						else if (MockHttpClient.this.mockState == 3) {

							bindCardResult.processResDto.processCode = "smsPayConfirm";
							// 模拟数据
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(1234)付款，";
							bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
							bindCardResult.processResDto.bankCardId = "0";
						}

						else if (MockHttpClient.this.mockState == 4) {

							bindCardResult.processResDto.processCode = "smsPayConfirm";
							// 模拟数据
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(1234)付款，";
							bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
							bindCardResult.processResDto.bankCardId = "0";
						}

						else if (MockHttpClient.this.mockState == 5) {

							bindCardResult.processResDto.processCode = "smsPayConfirm";
							// 模拟数据
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(1234)付款，";
							bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = true;
							bindCardResult.processResDto.bankCardId = "0";
						}

						else if (MockHttpClient.this.mockState == 6) {

							bindCardResult.processResDto.processCode = "smsPayConfirm";
							// 模拟数据
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡(1234)付款，";
							bindCardResult.processResDto.mobileMessage = "（手机尾号1234）";
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = true;
							bindCardResult.processResDto.bankCardId = "0";
						} else if (MockHttpClient.this.mockState == 7) {

							bindCardResult.processResDto.processCode = "inputBankCardInfo";
							bindCardResult.processResDto.bankCardMessage = null;
							bindCardResult.processResDto.mobileMessage = null;
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
							bindCardResult.processResDto.bankCardId = "0";
						}

						// A separate if, not part of the else-if chain above, so it is evaluated
						// whatever earlier branch ran and it echoes the last four card digits.
						if (MockHttpClient.this.mockState == -1) {

							bindCardResult.processResDto.processCode = "signFail";
							// 模拟数据
							bindCardResult.processResDto.bankCardMessage = "使用中国银行储蓄卡("
									+ newCardSignParam.uiBankCardNum
											.substring(newCardSignParam.uiBankCardNum
													.length() - 4) + ")付款"
									+ ",";
							bindCardResult.processResDto.mobileMessage = "（手机尾号3234）";
							bindCardResult.processResDto.needInputBirthday = false;
							bindCardResult.processResDto.canUsePayPwd = false;
							bindCardResult.processResDto.signFailMessage = "签约失败了啦！！！";
						}
					}
					mockResponse.obj = (DataType) bindCardResult;
				} else if (param instanceof NewCardSmsPayParam
						|| param instanceof BindCardSmsPayParam
						|| param instanceof PayPwdConfirmParam) {
					// The three payment-confirm requests share one reply. The state is fixed at 0,
					// so the reply is paySuccess with a token and an offer to set a pay password.
					MockHttpClient.this.mockState = 0;

					mockResponse.message = "";

					// 构造响应bean
					PayResponse payResponse = new PayResponse();
					// 构造进度关键信息bean
					payResponse.processResDto = new ProcessResDto();

					if (MockHttpClient.this.mockState == 0) {

						payResponse.processResDto.processCode = "paySuccess";
						payResponse.processResDto.token = "33334444";
						// 模拟数据
						payResponse.processResDto.payResultTitle = "付款成功！";
						payResponse.processResDto.payResultMessage = "我们强烈建议您设置“示例钱包”支付密码，再次支付无需短信验证，以节约您的时间";
						payResponse.processResDto.canSetPayPwd = true;

					} else if (MockHttpClient.this.mockState == 1) {

						payResponse.processResDto.processCode = "paySuccess";
						payResponse.processResDto.token = "33334444";
						payResponse.processResDto.payResultTitle = "付款成功！";
						// 模拟数据
						payResponse.processResDto.payResultMessage = null;
						payResponse.processResDto.canSetPayPwd = false;
					}

					// Negative states model failures. -1 is a plain payFail, while -2 to -4 are
					// payError whose errorFlag names the bad input: SMS code, pay password or
					// birthday.
					if (MockHttpClient.this.mockState == -1) {

						payResponse.processResDto.processCode = "payFail";
						payResponse.processResDto.token = null;
						// 模拟数据
						payResponse.processResDto.payResultTitle = "付款失败！";
						payResponse.processResDto.payResultMessage = null;
						payResponse.processResDto.canSetPayPwd = false;

					}
					// Unlike the payFail case, the payError replies keep canSetPayPwd true.
					if (MockHttpClient.this.mockState == -2) {

						payResponse.processResDto.processCode = "payError";
						payResponse.processResDto.token = null;
						payResponse.processResDto.payResultTitle = "付款失败！";
						payResponse.processResDto.payResultMessage = null;
						payResponse.processResDto.canSetPayPwd = true;
						payResponse.processResDto.errorFlag = "smsError";

					}
					if (MockHttpClient.this.mockState == -3) {

						payResponse.processResDto.processCode = "payError";
						payResponse.processResDto.token = null;
						payResponse.processResDto.payResultTitle = null;
						payResponse.processResDto.payResultMessage = null;
						payResponse.processResDto.canSetPayPwd = true;
						payResponse.processResDto.errorFlag = "payPwdError";

					}
					if (MockHttpClient.this.mockState == -4) {

						payResponse.processResDto.processCode = "payError";
						payResponse.processResDto.token = null;
						payResponse.processResDto.payResultTitle = null;
						payResponse.processResDto.payResultMessage = null;
						payResponse.processResDto.canSetPayPwd = true;
						payResponse.processResDto.errorFlag = "birthError";

					}

					mockResponse.obj = (DataType) payResponse;
				} else if (param instanceof CardTypeRequest) {
					// 模拟不同卡属性数据，BC,DC||BC,CC||ICBC,DC||ABC,CC
					MockHttpClient.this.mockState = 2;

					// The state is fixed at 2, so the reply is ICBC with type DC. These type codes
					// differ from the DEBIT/CREDIT values used in the PreSignParam reply.
					mockResponse.obj = (DataType) new BankCardBinResponse();

					mockResponse.message = "";

					BankCardBinResponse bankCardBinResponse = new BankCardBinResponse();

					if (MockHttpClient.this.mockState == 0) {
						bankCardBinResponse.bankCodeEn = "BC";
						bankCardBinResponse.bankCardType = "DC";
					} else if (MockHttpClient.this.mockState == 1) {
						bankCardBinResponse.bankCodeEn = "BC";
						bankCardBinResponse.bankCardType = "CC";
					} else if (MockHttpClient.this.mockState == 2) {
						bankCardBinResponse.bankCodeEn = "ICBC";
						bankCardBinResponse.bankCardType = "DC";
					} else if (MockHttpClient.this.mockState == 3) {
						bankCardBinResponse.bankCodeEn = "ABC";
						bankCardBinResponse.bankCardType = "CC";
					}

					// State -1 gives a null obj while code stays 0, which models an unrecognized
					// card.
					if (MockHttpClient.this.mockState == -1) {
						bankCardBinResponse = null;
					}
					mockResponse.obj = (DataType) bankCardBinResponse;
				} else if (param instanceof SetPayPwdParam) {

					// 设置失败
					MockHttpClient.this.mockState = 1;

					// The state is fixed at 1, so the reply is setPwdFail with a failure reason.
					// State 0 would give setPwdSuccess with a masked account line.
					mockResponse.obj = (DataType) new PayResponse();

					mockResponse.message = "";

					PayResponse payResponse = new PayResponse();

					// These branches write into payResponse.processResDto without creating it
					// here, unlike the payment branch, which assigns a new ProcessResDto first.
					if (MockHttpClient.this.mockState == 0) {

						payResponse.processResDto.processCode = "setPwdSuccess";
						payResponse.processResDto.token = null;
						// 模拟数据
						payResponse.processResDto.payResultTitle = "设置成功！";
						payResponse.processResDto.payResultMessage = "下次可以通过支付密码直接完成付款。\n您的\"示例钱包\" 账户（银行预留手机号）为：138****0000";

					} else if (MockHttpClient.this.mockState == 1) {

						payResponse.processResDto.processCode = "setPwdFail";
						payResponse.processResDto.token = null;
						// 模拟数据
						payResponse.processResDto.payResultTitle = "设置失败";
						payResponse.processResDto.payResultMessage = "失败原因：大概是密码格式不对！";

					}

					mockResponse.obj = (DataType) payResponse;
				}

				// mock模拟
				Log.d("MockAsyncHttpClient",
						"mock response:"
								+ (mockResponse.obj != null ? new Gson()
										.toJson(mockResponse.obj) : "mock返回数据为空"));
				// The callback is invoked without a null check, so resultCallbackable must not be
				// null. Unmatched request types still reach it with a Result holding code 0 and
				// obj null.
				resultCallbackable.callback(mockResponse);
			}
		}.execute("");
	}

	/**
	 * 读取流
	 * 
	 * @param inStream 输入流
	 * @return 字节数组
	 * @throws IOException 读取失败时抛出
	 */
	public static byte[] readStreamToBytes(InputStream inStream)
			throws IOException {
		// Reads until end of stream into memory. The stream is not closed here, so the caller
		// keeps ownership of it.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		copyStream(inStream, outStream);
		// The count that copyStream returns is not needed, because the buffer's own length gives
		// the size.
		return outStream.toByteArray();
	}

	/**
	 * 写入流
	 * 
	 * @param inStream 输入流
	 * @param outStream 输出流
	 * @return 复制的字节数
	 * @throws java.io.IOException 读写失败时抛出
	 */
	private static long copyStream(final InputStream inStream,
			final OutputStream outStream) throws IOException {
		// The 4096-byte buffer bounds each read, so memory use beyond the growing output buffer
		// stays fixed.
		final byte[] buffer = new byte[4096];
		long count = 0;
		int n = 0;
		// read may return fewer bytes than the buffer holds, so only n bytes are written each
		// time. For example, 10000 bytes could arrive as 4096, 4096 and 1808.
		while (-1 != (n = inStream.read(buffer))) {
			outStream.write(buffer, 0, n);
			count += n;
		}
		// A long total avoids int overflow for streams past 2 GB. The 10000-byte example returns
		// 10000.
		return count;
	}
}
