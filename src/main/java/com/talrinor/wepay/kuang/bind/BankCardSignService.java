/*
 * Builds and sends bank-card bind and bind-confirmation requests for a pay flow. It also fetches
 * and decrypts an SDK certificate. Each sending method copies the merchant and trade fields of a
 * TradeInfo, plus the card, holder and verification data it is given, into one request parameter
 * object and hands it to onlineExecute with the caller's notifier; results come back only through
 * that notifier. dispatchBindRequest chooses presign, new-card or saved-card binding from the
 * flow's process state, and verifyBindCode then confirms with an SMS code or a pay password. Most
 * methods return without sending anything, and without calling the notifier, when a required input
 * is null.
 */
package com.talrinor.wepay.kuang.bind;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.talrinor.maframe.ResultNotifier;
import com.talrinor.maframe.ResultNotifyTask;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.wepay.R;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.base.WepayContext;
import com.talrinor.wepay.image.ImageModel;
import com.talrinor.wepay.app.util.PayNetClient;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.app.util.MockHttpClient;
import com.talrinor.wepay.kuang.model.BankCardHolder;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.CardHolderInfo;
import com.talrinor.wepay.kuang.model.CertificateData;
import com.talrinor.wepay.kuang.model.CertificateInfo;
import com.talrinor.wepay.kuang.model.PayResponse;
import com.talrinor.wepay.kuang.request.BindCardSignParam;
import com.talrinor.wepay.kuang.request.BindCardSmsPayParam;
import com.talrinor.wepay.kuang.request.NewCardSignParam;
import com.talrinor.wepay.kuang.request.NewCardSmsPayParam;
import com.talrinor.wepay.kuang.request.PayPwdConfirmParam;
import com.talrinor.wepay.kuang.request.PreSignParam;
import com.talrinor.wepay.kuang.request.SdkInfoParam;
import com.talrinor.wepay.kuang.request.SetPayPwdParam;
import com.talrinor.wepay.kuang.request.StartParam;
import com.talrinor.wepay.kuang.request.WepayActionRegistry;
import com.talrinor.wepay.kuang.ui.TradeFlowData;

import org.json.JSONException;
import org.json.JSONObject;

import talrinor.app.server.util.Des3Util;
import talrinor.app.server.util.RsaUtil;

/**
 * Extends ImageModel, whose inherited onlineExecute, imageClient and mContext carry every request;
 * the class declares no fields of its own.
 */
public final class BankCardSignService extends ImageModel {

    static {
        // Runs once when the class is first loaded, so the action registry is added to
        // PayNetClient before any constructor or request of this class can run.
        PayNetClient.addProtocol(new WepayActionRegistry());
    }

    public BankCardSignService(Context context) {
        super(context);
    }

    /**
     * Starts a trade by copying each merchant and trade field of tradeInfo into a StartParam; for
     * example, token becomes merchantToken and tradeNum becomes merchantTradeNum. A null tradeInfo
     * returns at once and the notifier is never called, so a caller waiting on it must check for
     * null itself.
     */
    public final void submitTrade(TradeInfo tradeInfo, ResultNotifier<BindCardResult> resultNotifier) {
        if (tradeInfo == null) {
            return;
        }
        StartParam startParam = new StartParam();
        startParam.merchantToken = tradeInfo.token;
        startParam.merchantJdPin = tradeInfo.merchantJdPin;
        startParam.merchantOuterOrderNum = tradeInfo.merchantOuterOrderNum;
        startParam.merchantMobile = tradeInfo.merchantMobile;
        startParam.merchantUserId = tradeInfo.merchantUserId;
        startParam.merchantSign = tradeInfo.merchantSign;
        startParam.merchantNum = tradeInfo.merchantNum;
        startParam.merchantRemark = tradeInfo.merchantRemark;
        startParam.merchantTradeNum = tradeInfo.tradeNum;
        startParam.merchantTradeName = tradeInfo.tradeName;
        startParam.merchantTradeDescription = tradeInfo.tradeDescription;
        startParam.merchantTradeTime = tradeInfo.tradeTime;
        startParam.merchantTradeAmount = tradeInfo.tradeAmount;
        startParam.merchantCurrency = tradeInfo.currency;
        startParam.merchantNotifyUrl = tradeInfo.notifyUrl;
        onlineExecute(startParam, resultNotifier);
    }

    /**
     * Sends a presign request for a card the user typed. The holder mobile, card number, SMS
     * choice and presign source come from the caller, and each merchant and trade field comes from
     * tradeInfo. A null tradeInfo sends nothing and notifies nobody. Mobile and card number are
     * not checked here.
     */
    public final void presignBindCard(String uiCardHolderMobile, String uiBankCardNum,
                                      String uiPreSignSource, TradeInfo tradeInfo, Boolean useSms,
                                      ResultNotifier<BindCardResult> resultNotifier) {
        if (tradeInfo == null) {
            return;
        }
        PreSignParam preSignParam = new PreSignParam();
        preSignParam.uiUseSms = useSms;
        preSignParam.merchantToken = tradeInfo.token;
        preSignParam.uiCardHolderMobile = uiCardHolderMobile;
        preSignParam.merchantJdPin = tradeInfo.merchantJdPin;
        preSignParam.merchantOuterOrderNum = tradeInfo.merchantOuterOrderNum;
        preSignParam.merchantMobile = tradeInfo.merchantMobile;
        preSignParam.merchantUserId = tradeInfo.merchantUserId;
        preSignParam.uiBankCardNum = uiBankCardNum;
        preSignParam.merchantSign = tradeInfo.merchantSign;
        preSignParam.merchantNum = tradeInfo.merchantNum;
        preSignParam.merchantRemark = tradeInfo.merchantRemark;
        preSignParam.merchantTradeNum = tradeInfo.tradeNum;
        preSignParam.merchantTradeName = tradeInfo.tradeName;
        preSignParam.merchantTradeDescription = tradeInfo.tradeDescription;
        preSignParam.merchantTradeTime = tradeInfo.tradeTime;
        preSignParam.merchantTradeAmount = tradeInfo.tradeAmount;
        preSignParam.merchantCurrency = tradeInfo.currency;
        preSignParam.merchantNotifyUrl = tradeInfo.notifyUrl;
        preSignParam.uiPreSignSource = uiPreSignSource;
        onlineExecute(preSignParam, resultNotifier);
    }

    /**
     * Picks the request by tradeFlowData.processState: "PRESIGN" goes to presignBindCard,
     * "signByNewBankCard" to bindNewCard and "signByBindBankCard" to bindSavedCard, all with
     * useSms true. Any other type, a null tradeInfo or an empty processState sends nothing.
     * tradeFlowData itself must not be null.
     */
    public final void dispatchBindRequest(TradeFlowData tradeFlowData,
                                          BankCardInfo bankCardInfo, CardHolderInfo cardHolderInfo,
                                          TradeInfo tradeInfo, ResultNotifier<BindCardResult> resultNotifier) {
        // Both guards return silently; the notifier is not called.
        if ((tradeInfo == null)
                || (TextUtils.isEmpty(tradeFlowData.processState))) {
            return;
        }
        // With neither card object given, only the typed mobile and card number remain to send, so
        // both must be present. For example, an empty bankCardNum with both objects null returns
        // here. When either object is present, this check is skipped even for PRESIGN.
        if ((cardHolderInfo == null) && (bankCardInfo == null)) {
            if ((TextUtils.isEmpty(tradeFlowData.cardHolderMobile))
                    || (TextUtils.isEmpty(tradeFlowData.bankCardNum))) {
                return;
            }
        }
        // The flow's startStep is passed as the presign source on both the presign and new-card
        // paths. A null cardHolderInfo on the new-card path, or a null bankCardInfo on the
        // saved-card path, ends in the callee's own null guard, so nothing is sent.
        if (tradeFlowData.processState.equals("PRESIGN"))
            presignBindCard(tradeFlowData.cardHolderMobile, tradeFlowData.bankCardNum,
                    tradeFlowData.startStep, tradeInfo, true, resultNotifier);
        else if (tradeFlowData.processState.equals("signByNewBankCard"))
            bindNewCard(tradeFlowData.cardHolderMobile,
                    tradeFlowData.backupHolderMobile, tradeInfo, cardHolderInfo, true,
                    tradeFlowData.startStep, resultNotifier);
        else {
            if (!tradeFlowData.processState.equals("signByBindBankCard"))
                return;
            // A saved card is identified by its source, id and type, so cvv and validity are sent
            // as null on this path.
            bindSavedCard(tradeFlowData.cardHolderMobile, null, null, bankCardInfo, tradeInfo,
                    true, resultNotifier);
        }
    }

    /**
     * Takes the same inputs and behaves exactly as dispatchBindRequest, to which it forwards every
     * argument unchanged.
     */
    public final void handleBindRequest(TradeFlowData tradeFlowData,
                                        BankCardInfo bankCardInfo, CardHolderInfo cardHolderInfo,
                                        TradeInfo tradeInfo, ResultNotifier<BindCardResult> resultNotifier) {
        dispatchBindRequest(tradeFlowData, bankCardInfo, cardHolderInfo,
                tradeInfo, resultNotifier);
    }

    /**
     * Binds a card already on file. The card is identified by the source, id and type of
     * bankCardInfo rather than by a card number, and cvv and validity are sent as given, possibly
     * null. Both tradeInfo and bankCardInfo are required; if either is null, nothing is sent and
     * the notifier is not called.
     */
    public final void bindSavedCard(String uiCardHolderMobile,
                                    String uiBankCardCvv, String uiBankCardValid, BankCardInfo bankCardInfo,
                                    TradeInfo tradeInfo, Boolean useSms,
                                    ResultNotifier<BindCardResult> resultNotifier) {
        if ((tradeInfo == null) || (bankCardInfo == null)) {
            return;
        }
        BindCardSignParam bindCardSignParam = new BindCardSignParam();
        bindCardSignParam.uiBankCardSource = bankCardInfo.bankCardSource;
        bindCardSignParam.uiBankCardId = bankCardInfo.bankCardId;
        bindCardSignParam.uiBankCardType = bankCardInfo.bankCardType;
        bindCardSignParam.uiUseSms = useSms;
        bindCardSignParam.uiCardHolderMobile = uiCardHolderMobile;
        bindCardSignParam.uiBankCardCvv = uiBankCardCvv;
        bindCardSignParam.uiBankCardValid = uiBankCardValid;
        bindCardSignParam.merchantToken = tradeInfo.token;
        bindCardSignParam.merchantMobile = tradeInfo.merchantMobile;
        bindCardSignParam.merchantJdPin = tradeInfo.merchantJdPin;
        bindCardSignParam.merchantOuterOrderNum = tradeInfo.merchantOuterOrderNum;
        bindCardSignParam.merchantUserId = tradeInfo.merchantUserId;
        bindCardSignParam.merchantSign = tradeInfo.merchantSign;
        bindCardSignParam.merchantNum = tradeInfo.merchantNum;
        bindCardSignParam.merchantRemark = tradeInfo.merchantRemark;
        bindCardSignParam.merchantTradeNum = tradeInfo.tradeNum;
        bindCardSignParam.merchantTradeName = tradeInfo.tradeName;
        bindCardSignParam.merchantTradeDescription = tradeInfo.tradeDescription;
        bindCardSignParam.merchantTradeTime = tradeInfo.tradeTime;
        bindCardSignParam.merchantTradeAmount = tradeInfo.tradeAmount;
        bindCardSignParam.merchantCurrency = tradeInfo.currency;
        bindCardSignParam.merchantNotifyUrl = tradeInfo.notifyUrl;
        onlineExecute(bindCardSignParam, resultNotifier);
    }

    /**
     * Binds a newly entered card. Holder id, name, bank code, card number, type, validity, cvv and
     * bank name come from cardHolderInfo; the mobile, backup mobile, SMS choice and presign source
     * come from the caller. It requires tradeInfo and cardHolderInfo and otherwise returns without
     * notifying.
     */
    public final void bindNewCard(String uiCardHolderMobile,
                                  String backupHolderMobile, TradeInfo tradeInfo,
                                  CardHolderInfo cardHolderInfo,
                                  Boolean useSms, String uiPreSignSource,
                                  ResultNotifier<BindCardResult> bindCardResultNotifier) {
        if (tradeInfo == null || cardHolderInfo == null) {
            return;
        }
        NewCardSignParam newCardSignParam = new NewCardSignParam();
        newCardSignParam.uiUseSms = useSms;
        if (cardHolderInfo != null) {
            newCardSignParam.uiCardHolderIdCard = cardHolderInfo.idCard;// 持卡人身份证号
            newCardSignParam.uiCardHolderName = cardHolderInfo.userName;// 持卡人姓名
            newCardSignParam.uiBankCodeEn = cardHolderInfo.bankCodeEn;// 银行英文代码
            newCardSignParam.uiBankCardNum = cardHolderInfo.bankCardNum;// 银行卡号
            newCardSignParam.uiBankCardType = cardHolderInfo.bankCardType;// 银行卡类型
            newCardSignParam.uiBankCardValid = cardHolderInfo.valid;
            newCardSignParam.uiBankCardCvv = cardHolderInfo.cvv;
            newCardSignParam.uiCardBankName = cardHolderInfo.bankName;// 银行名称
        }
        newCardSignParam.uiPreSignSource = uiPreSignSource;
        newCardSignParam.uiCardHolderMobile = uiCardHolderMobile;// 持卡手机号
        newCardSignParam.merchantToken = tradeInfo.token;
        newCardSignParam.merchantMobile = tradeInfo.merchantMobile;// 商家用户手机号
        newCardSignParam.merchantJdPin = tradeInfo.merchantJdPin;
        newCardSignParam.merchantOuterOrderNum = tradeInfo.merchantOuterOrderNum;// 商户外部订单号
        newCardSignParam.merchantUserId = tradeInfo.merchantUserId;
        newCardSignParam.merchantSign = tradeInfo.merchantSign;// 商户签名
        newCardSignParam.merchantNum = tradeInfo.merchantNum;// 商户号
        newCardSignParam.merchantRemark = tradeInfo.merchantRemark;// 商户备注
        newCardSignParam.merchantTradeNum = tradeInfo.tradeNum; // 商家交易单号
        newCardSignParam.merchantTradeName = tradeInfo.tradeName;// 商家交易名称
        newCardSignParam.merchantTradeDescription = tradeInfo.tradeDescription; // 交易描述
        newCardSignParam.merchantTradeTime = tradeInfo.tradeTime; // 商家交易时间
        newCardSignParam.merchantTradeAmount = tradeInfo.tradeAmount; // 交易金额
        newCardSignParam.merchantCurrency = tradeInfo.currency;// 交易币种
        newCardSignParam.merchantNotifyUrl = tradeInfo.notifyUrl;// 商家后台系统的回调地址
        newCardSignParam.backupHolderMobile = backupHolderMobile;
        onlineExecute(newCardSignParam, bindCardResultNotifier);
    }

    /**
     * Confirms an earlier bind step with the SMS code or pay password held in bankCardHolder and
     * reports a PayResponse. At most one request is sent, chosen in this order: new-card SMS, then
     * saved-card pay password, then saved-card SMS.
     */
    public final void verifyBindCode(String uiCardHolderMobile, // 持卡手机号
                                     BankCardInfo bankCardInfo, String uiBankCardCvv,
                                     String uiBankCardValid,
                                     CardHolderInfo cardHolderInfo,
                                     BankCardHolder bankCardHolder, TradeInfo tradeInfo,
                                     ResultNotifier<PayResponse> payResponseNotifier) {

        if (tradeInfo == null || bankCardHolder == null) {
            return;
        }
        // With neither card object there is no card to confirm, so nothing is sent.
        if (cardHolderInfo == null
                && bankCardInfo == null) {
            return;
        }
        // The new-card path wins whenever cardHolderInfo is present with a code, even if
        // bankCardInfo is also given. Example: cardHolderInfo set, checkcode "123456", and
        // bankCardInfo set with payPwd also filled: a NewCardSmsPayParam is sent and the password
        // is ignored.
        if (cardHolderInfo != null && !TextUtils.isEmpty(bankCardHolder.checkcode)) { // 新卡短信
            NewCardSmsPayParam newCardSmsPayParam = new NewCardSmsPayParam();

            newCardSmsPayParam.merchantToken = tradeInfo.token;
            newCardSmsPayParam.merchantMobile = tradeInfo.merchantMobile;// 商家用户手机号
            newCardSmsPayParam.uiCardHolderMobile = uiCardHolderMobile;// 持卡手机号
            newCardSmsPayParam.merchantJdPin = tradeInfo.merchantJdPin;
            newCardSmsPayParam.merchantOuterOrderNum = tradeInfo.merchantOuterOrderNum;// 商户外部订单号
            newCardSmsPayParam.merchantUserId = tradeInfo.merchantUserId;
            newCardSmsPayParam.merchantSign = tradeInfo.merchantSign;// 商户签名
            newCardSmsPayParam.merchantNum = tradeInfo.merchantNum;// 商户号
            newCardSmsPayParam.merchantRemark = tradeInfo.merchantRemark;// 商户备注
            newCardSmsPayParam.merchantTradeNum = tradeInfo.tradeNum; // 商家交易单号
            newCardSmsPayParam.merchantTradeName = tradeInfo.tradeName;// 商家交易名称
            newCardSmsPayParam.merchantTradeDescription = tradeInfo.tradeDescription; // 交易描述
            newCardSmsPayParam.merchantTradeTime = tradeInfo.tradeTime; // 商家交易时间
            newCardSmsPayParam.merchantTradeAmount = tradeInfo.tradeAmount; // 交易金额
            newCardSmsPayParam.merchantCurrency = tradeInfo.currency;// 交易币种
            newCardSmsPayParam.merchantNotifyUrl = tradeInfo.notifyUrl;// 商家后台系统的回调地址

            newCardSmsPayParam.uiBirthday = bankCardHolder.birthday;

            newCardSmsPayParam.uiSms = bankCardHolder.checkcode == null ? ""
                    : bankCardHolder.checkcode;
            if (cardHolderInfo != null) {
                newCardSmsPayParam.uiCardHolderIdCard = cardHolderInfo.idCard;// 持卡人身份证号
                newCardSmsPayParam.uiCardHolderName = cardHolderInfo.userName;// 持卡人姓名
                newCardSmsPayParam.uiBankCodeEn = cardHolderInfo.bankCodeEn;// 银行英文代码
                newCardSmsPayParam.uiBankCardNum = cardHolderInfo.bankCardNum;// 银行卡号
                newCardSmsPayParam.uiBankCardType = cardHolderInfo.bankCardType;// 银行卡类型
                newCardSmsPayParam.uiBankCardValid = cardHolderInfo.valid;
                newCardSmsPayParam.uiBankCardCvv = cardHolderInfo.cvv;
            }
            onlineExecute(newCardSmsPayParam, payResponseNotifier);
            return;
        }
        // Reached when cardHolderInfo is null or the code is empty. If cardHolderInfo is present,
        // bankCardInfo is null and the code is empty, nothing is sent and the notifier is not
        // called.
        if (bankCardInfo != null) {
            // For a saved card, a non-empty pay password takes precedence over an SMS code. Unlike
            // the new-card path, cvv and validity come from the caller rather than from a card
            // object.
            if (!TextUtils.isEmpty(bankCardHolder.payPwd)) { // 历史卡联卡支付密码
                PayPwdConfirmParam payPwdConfirmParam = new PayPwdConfirmParam();
                payPwdConfirmParam.uiBankCardSource = bankCardInfo.bankCardSource;
                payPwdConfirmParam.uiBankCardId = bankCardInfo.bankCardId;
                payPwdConfirmParam.uiBankCardType = bankCardInfo.bankCardType;
                payPwdConfirmParam.uiCardHolderMobile = uiCardHolderMobile;// 持卡手机号
                payPwdConfirmParam.merchantToken = tradeInfo.token;
                payPwdConfirmParam.merchantMobile = tradeInfo.merchantMobile;// 商家用户手机号
                payPwdConfirmParam.merchantJdPin = tradeInfo.merchantJdPin;
                payPwdConfirmParam.merchantOuterOrderNum = tradeInfo.merchantOuterOrderNum;// 商户外部订单号
                payPwdConfirmParam.merchantUserId = tradeInfo.merchantUserId;
                payPwdConfirmParam.merchantSign = tradeInfo.merchantSign;// 商户签名
                payPwdConfirmParam.merchantNum = tradeInfo.merchantNum;// 商户号
                payPwdConfirmParam.merchantRemark = tradeInfo.merchantRemark;// 商户备注
                payPwdConfirmParam.merchantTradeNum = tradeInfo.tradeNum; // 商家交易单号
                payPwdConfirmParam.merchantTradeName = tradeInfo.tradeName;// 商家交易名称
                payPwdConfirmParam.merchantTradeDescription = tradeInfo.tradeDescription; // 交易描述
                payPwdConfirmParam.merchantTradeTime = tradeInfo.tradeTime; // 商家交易时间
                payPwdConfirmParam.merchantTradeAmount = tradeInfo.tradeAmount; // 交易金额
                payPwdConfirmParam.merchantCurrency = tradeInfo.currency;// 交易币种
                payPwdConfirmParam.merchantNotifyUrl = tradeInfo.notifyUrl;// 商家后台系统的回调地址
                payPwdConfirmParam.uiBankCardCvv = uiBankCardCvv;
                payPwdConfirmParam.uiBankCardValid = uiBankCardValid;
                payPwdConfirmParam.uiBirthday = bankCardHolder.birthday;// 生日

                payPwdConfirmParam.uiPwd = bankCardHolder.payPwd == null ? "" : bankCardHolder.payPwd;
                onlineExecute(payPwdConfirmParam, payResponseNotifier);
                return;
            }
            // Tried only when the pay password is empty; if the code is empty too, the method ends
            // without sending or notifying.
            if (!TextUtils.isEmpty(bankCardHolder.checkcode)) { // 历史卡联卡短信验证码
                BindCardSmsPayParam bindCardSmsPayParam = new BindCardSmsPayParam();
                bindCardSmsPayParam.uiBankCardSource = bankCardInfo.bankCardSource;
                bindCardSmsPayParam.uiBankCardId = bankCardInfo.bankCardId;
                bindCardSmsPayParam.uiBankCardType = bankCardInfo.bankCardType;
                bindCardSmsPayParam.uiCardHolderMobile = uiCardHolderMobile;// 持卡手机号
                bindCardSmsPayParam.merchantToken = tradeInfo.token;
                bindCardSmsPayParam.merchantMobile = tradeInfo.merchantMobile;// 商家用户手机号
                bindCardSmsPayParam.merchantJdPin = tradeInfo.merchantJdPin;
                bindCardSmsPayParam.merchantOuterOrderNum = tradeInfo.merchantOuterOrderNum;// 商户外部订单号
                bindCardSmsPayParam.merchantUserId = tradeInfo.merchantUserId;
                bindCardSmsPayParam.merchantSign = tradeInfo.merchantSign;// 商户签名
                bindCardSmsPayParam.merchantNum = tradeInfo.merchantNum;// 商户号
                bindCardSmsPayParam.merchantRemark = tradeInfo.merchantRemark;// 商户备注
                bindCardSmsPayParam.merchantTradeNum = tradeInfo.tradeNum; // 商家交易单号
                bindCardSmsPayParam.merchantTradeName = tradeInfo.tradeName;// 商家交易名称
                bindCardSmsPayParam.merchantTradeDescription = tradeInfo.tradeDescription; // 交易描述
                bindCardSmsPayParam.merchantTradeTime = tradeInfo.tradeTime; // 商家交易时间
                bindCardSmsPayParam.merchantTradeAmount = tradeInfo.tradeAmount; // 交易金额
                bindCardSmsPayParam.merchantCurrency = tradeInfo.currency;// 交易币种
                bindCardSmsPayParam.merchantNotifyUrl = tradeInfo.notifyUrl;// 商家后台系统的回调地址
                bindCardSmsPayParam.uiBankCardCvv = uiBankCardCvv;
                bindCardSmsPayParam.uiBankCardValid = uiBankCardValid;
                bindCardSmsPayParam.uiBirthday = bankCardHolder.birthday;// 生日
                bindCardSmsPayParam.uiSms = bankCardHolder.checkcode == null ? ""
                        : bankCardHolder.checkcode;
                onlineExecute(bindCardSmsPayParam, payResponseNotifier);
                return;
            }
        }
    }

    /**
     * Sets the pay password by sending the mobile, masked mobile and new password with the
     * merchant pin, sign and number from tradeInfo. Unlike the other senders it has no null guard,
     * so tradeInfo must be non-null.
     */
    public final void setPayPassword(String uiMoblie,
                                     String token, String maskMobile,
                                     TradeInfo tradeInfo,
                                     String uiPayPwd,
                                     ResultNotifier<PayResponse> payResponseNotifier) {
        SetPayPwdParam setPayPwdParam = new SetPayPwdParam();

        setPayPwdParam.merchantToken = tradeInfo.token;
        setPayPwdParam.merchantJdPin = tradeInfo.merchantJdPin;
        setPayPwdParam.merchantSign = tradeInfo.merchantSign;
        setPayPwdParam.merchantNum = tradeInfo.merchantNum;
        // This second assignment replaces the one above. A non-empty token argument wins, and an
        // empty or null one falls back to tradeInfo.token. For example, token "" gives
        // tradeInfo.token, while token "abc" gives "abc".
        setPayPwdParam.merchantToken = TextUtils.isEmpty(token) ? tradeInfo.token : token;
        setPayPwdParam.uiMoblie = uiMoblie;
        setPayPwdParam.uiPayPwd = uiPayPwd;
        setPayPwdParam.maskMobile = maskMobile;
        onlineExecute(setPayPwdParam, payResponseNotifier);
    }

    /**
     * Fetches the SDK certificate for the given MD5 and returns it decrypted as a CertificateInfo.
     * The response carries a key that is RSA-encrypted and Base64-encoded, plus the certificate as
     * hex ciphertext for Des3Util. The key is decrypted first and then used on the certificate.
     * Every failure is reported with code -1 and a localized message.
     */
    public final void fetchSdkCertificate(String sdkCertificateMD5, final ResultNotifier<CertificateInfo> resultNotifier) {
        final SdkInfoParam sdkInfoParam = new SdkInfoParam();
        sdkInfoParam.sdkCertificateMD5 = sdkCertificateMD5;
        // ResultNotifyTask runs onExecute when executed with mContext. The request goes through
        // rawPayExecute on the inherited imageClient, whose callback hands back the response
        // string for parsing here.
        new ResultNotifyTask(resultNotifier) {
            protected final void onExecute() {
                imageClient.rawPayExecute(sdkInfoParam, new Callbackable<String>() {

                    @Override
                    public final void callback(Object obj) {
                        // The callback receives a plain Object and casts it, so the response must
                        // arrive as a String.
                        final String rspString = (String) obj;

                        // 用于解密证书DES密钥的RSA公钥
                        final String CERTIFICATE_PUBLICKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXPT1WhrHkiIXtgb+UssvpSw4dF9bN8DV7zRtc\n"
                                + "qV+gZ1yFfRvmVv25NTbJdH3GJwA06cqNlBSC+WYpBKd0xiM5GkFvhpHGIClvedOc5VfHKtLCWQjq\n"
                                + "dXsTHsBpnFNu40guKsXfvugIY6O6skpddqpGOQqmmtZB7im+6DBbsWKYwwIDAQAB";

                        try {
                            JSONObject json = new JSONObject(rspString);
                            // resultData is read before resultCode is checked. A response without
                            // it therefore throws JSONException and reports the network error,
                            // even when resultCode is non-zero.
                            String resultData = json.getString("resultData");
                            // Any non-zero resultCode is a failure, and its resultMsg is passed to
                            // the notifier as is.
                            if (json.getInt("resultCode") != 0) {
                                resultNotifier.notifyFailure(-1, json.getString("resultMsg"));
                                return;
                            }

                            Gson gson = new Gson();
                            CertificateData certificateData = gson.fromJson(resultData, CertificateData.class);
                            // Both parts must be present before decrypting, and each missing part
                            // has its own error message.
                            if (TextUtils.isEmpty(certificateData.desKey)) {
                                resultNotifier.notifyFailure(-1, WepayContext.sAppContext.getString(R.string.wepay_error_certificate_des_null));
                                return;
                            }
                            if (TextUtils.isEmpty(certificateData.certificateData)) {
                                resultNotifier.notifyFailure(-1, WepayContext.sAppContext.getString(R.string.wepay_error_certificate_null));
                                return;
                            }

                            // A malformed Base64 desKey throws IllegalArgumentException, which is
                            // caught below and reported as a network error.
                            byte[] bytes = Base64.decode(certificateData.desKey, Base64.DEFAULT);
                            byte[] desKeyArr = null;
                            try {
                                // In AppEnvironment.testMode the public key comes from the key
                                // pair of MockHttpClient; otherwise the embedded key is used. Any
                                // exception here stops the flow with the RSA error message.
                                desKeyArr = RsaUtil.decryptByPublicKey(bytes, AppEnvironment.testMode ? RsaUtil.getPublicKey(MockHttpClient.rsaKeyPair) : CERTIFICATE_PUBLICKEY);
                            } catch (Exception e) {
                                e.printStackTrace();
                                resultNotifier.notifyFailure(-1, WepayContext.sAppContext.getString(R.string.wepay_error_certificate_rsa));
                                return;
                            }

                            // A null result without an exception is also treated as an RSA
                            // failure.
                            if (desKeyArr == null) {
                                resultNotifier.notifyFailure(-1, WepayContext.sAppContext.getString(R.string.wepay_error_certificate_rsa));
                                return;
                            }
                            // A null result means decryption failed. Otherwise the decrypted text
                            // is parsed as JSON into CertificateInfo, and the success notification
                            // carries null as its second value.
                            String ret = Des3Util.decrypt4HexString(desKeyArr, certificateData.certificateData);
                            if (ret != null) {
                                CertificateInfo certificateInfo = gson.fromJson(ret, CertificateInfo.class);
                                resultNotifier.notifySuccess(certificateInfo, null);
                            } else {
                                resultNotifier.notifyFailure(-1, WepayContext.sAppContext.getString(R.string.wepay_error_certificate_des));
                            }
                        } catch (JSONException e) {
                            resultNotifier.notifyFailure(-1, WepayContext.sAppContext.getString(R.string.wepay_error_network));
                            return;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            resultNotifier.notifyFailure(-1, WepayContext.sAppContext.getString(R.string.wepay_error_network));
                            return;
                        }
                    }
                });
            }
        }.execute(mContext);
    }
}
