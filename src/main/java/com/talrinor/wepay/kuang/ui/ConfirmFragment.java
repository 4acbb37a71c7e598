/*
 * Payment confirmation screen, where the user proves a payment with an SMS code or a pay password,
 * plus a birthday when the server asks for one. All state lives in the TradeFlowData taken from
 * uiData in onCreateView. refreshViews runs from onViewStateRestored, the switch listener and
 * PayPwdCheckResultHandler, and shows or hides the inputs by processResDto.processCode and
 * needInputBirthday. The text watcher enables the next button once the visible inputs hold text.
 * submit validates them, copies the values into bindInfo and calls verifyBindCode with
 * PaySubmitResultHandler. The switch link goes from password to SMS through a server request, and
 * from SMS to password locally.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.app.util.SmsCountdown;
import com.talrinor.wepay.kuang.bind.BankCardSignService;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.util.AmountFormatter;
import com.talrinor.wepay.util.CollectionUtils;
import com.talrinor.wepay.util.TextFormatter;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.CPAmountTextView;
import com.talrinor.wepay.widget.CPPayPasswdCheckCode;
import com.talrinor.wepay.widget.CPSmsCheckCode;
import com.talrinor.wepay.widget.CpToast;
import com.talrinor.wepay.widget.KeyboardHelper;
import com.talrinor.wepay.widget.input.CPBirthDayMsgInput;

/**
 * Fields are package-private so the listener and handler classes in this package can read and
 * update the inputs, the action bar and the trade data.
 */
public final class ConfirmFragment extends BaseFragment {
    /**
     * 生日先关
     */
    CPBirthDayMsgInput birthdayInput = null;
    CPSmsCheckCode smsInput;
    CPPayPasswdCheckCode payPwdInput;
    CPActionBar actionBar = null;
    /**
     * refreshViews and submit dereference this and the view fields, so they need onCreateView to
     * have run first.
     */
    TradeFlowData payContext = null;
    private CPAmountTextView amountView = null;
    private ViewGroup birthdayLayout;
    private TextView bankTipText = null;
    private TextView chooseBankCardText = null;
    private ViewGroup switchLayout = null;
    TextView checkCodeSwitchText = null;

    /**
     * Drives the SMS button from the process-wide AppEnvironment.smsCountdown, which can keep
     * ticking after this fragment is gone. The isAdded checks skip the update in that case,
     * because getString needs an attached fragment.
     */
    private SmsCountdown.TickListener smsCountListener = new SmsCountdown.TickListener() {
        @Override
        public final void onCountdownTick(long second) {
            if (!isAdded()) {
                return;
            }
            // The format string takes the remaining seconds, so a tick of 45 puts 45 into its
            // placeholder. The button stays disabled until onCountdownFinished runs.
            smsInput.setSmsBtnTxt(String.format(getString(R.string.wepay_common_sms_send_click), second));
            smsInput.setSmsBtnEnable(false);
        }

        @Override
        public final void onCountdownFinished() {
            if (!isAdded()) {
                return;
            }
            smsInput.setSmsBtnTxt(getString(R.string.wepay_repeat_send_sms));
            smsInput.setSmsBtnEnable(true);
        }
    };
    private View.OnClickListener operateListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            submit();
        }
    };
    // 输入内容变化监听器
    private TextWatcher inputWatcher = new TextWatcher() {
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Enables the next button only when every visible input (SMS code, pay password, birthday)
        // has some text; whether the text is valid is checked later in submit. Once the button is
        // enabled this returns at once, so clearing a field afterwards does not disable it again.
        public final void afterTextChanged(Editable s) {
            if (actionBar.isOperateEnabled()) {
                return;
            }
            // 短信输入框显示且没有输入内容时，直接返回
            if (smsInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(smsInput.getCheckCode())) {
                return;
            }
            // 密码输入框显示且没有输入内容时，直接返回
            if (payPwdInput.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(payPwdInput.getPayCode())) {
                return;
            }
            // 生日输入框显示且没有输入内容时，直接返回
            if (birthdayLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(birthdayInput.getText())) {
                return;
            }
            // The animation plays only at the change from disabled to enabled.
            actionBar.setOperateEnabled(true);
            actionBar.playOperateAnimation();
            Log.d("test", "show operate button");
        }
    };
    /**
     * Set on the SMS input in onCreateView; ConfirmClickListener builds the request it sends.
     */
    private View.OnClickListener smsClickListener = new ConfirmClickListener(this);
    /**
     * 控制密码方式是短信 或者 密码的点击时间的点击监听器
     */
    private View.OnClickListener checkCodeSwitchListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // In password mode the server is asked to switch to SMS, and PayPwdCheckResultHandler
            // handles the reply. In SMS mode the switch to password happens locally by overwriting
            // processCode, with no request.
            if (ProcessCodeChecker.isPayPwdConfirm(payContext.processResult.processResDto.processCode)) {
                // 如果是密码认证,就要切换到短信认证
                BankCardInfo bankCard = null;
                // If bankCardIndex is -1 or the card list is empty, the request goes out without a
                // saved card.
                if (payContext.bankCardIndex != -1 && !CollectionUtils.isEmpty(payContext.processResult.userBindBankCardResDtoList)) {

                    bankCard = payContext.processResult.userBindBankCardResDtoList.get(payContext.bankCardIndex);
                }
                new BankCardSignService(activity).handleBindRequest(payContext, bankCard, payContext.authInfo,
                                payContext.tradeInfo, new PayPwdCheckResultHandler(ConfirmFragment.this));
            } else if (ProcessCodeChecker.isSmsConfirm(payContext.processResult.processResDto.processCode)) {
                // 如果是短信认证,就切换到支付密码认证
                payContext.processResult.processResDto.processCode = "payPwdPayConfirm";
                // refreshViews branches on the overwritten code, so it takes the password path
                // before a new ConfirmFragment is shown with a rotate transition.
                refreshViews();
                activity.startRotateFragment(true,
                        new ConfirmFragment());
            }
        }
    };
    /**
     * 选择已经保存的银行卡的点击监听器
     */
    private View.OnClickListener chooseBankCardListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The picker reports the chosen index to BankCardChooseListener, which holds this
            // fragment and the picker.
            BankCardSelectFragment cardSelectFragment = new BankCardSelectFragment();
            cardSelectFragment.returnedFromAddCard = true;
            cardSelectFragment.setOnCardSelectListener(new BankCardChooseListener(
                    ConfirmFragment.this, cardSelectFragment));
            activity.startRotateFragment(true, cardSelectFragment);
        }
    };

    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The cast needs the hosting flow to supply a TradeFlowData as uiData; everything else in
        // this fragment reads from payContext.
        payContext = (TradeFlowData) uiData;
        String str = getString(R.string.wepay_bury_pay_confirm);
        AppEnvironment.trackScreen(str, payContext.processType);
        View view = inflater.inflate(R.layout.wepay_fragment_confirm_new, container, false);

        // This one helper is bound below to the password, SMS and birthday edits.
        KeyboardHelper keyboardHelper = new KeyboardHelper(activity, R.id.keyboard_view);

        actionBar = (CPActionBar) view.findViewById(R.id.bar_title);
        actionBar.setTitleText(getString(R.string.wepay_title_sms_confirm));
        actionBar.setOperateText(getString(R.string.wepay_title_next));
        actionBar.setOperateVisibility(View.VISIBLE);
        // The button starts disabled, and inputWatcher enables it once the visible fields have
        // text.
        actionBar.setOperateEnabled(false);
        actionBar.setCloseClickListener(new CloseClickListener(this));
        actionBar.setOperateClickListener(operateListener);

        amountView = (CPAmountTextView) view.findViewById(R.id.txt_amount);
        bankTipText = (TextView) view.findViewById(R.id.txt_bank_tip);
        chooseBankCardText = (TextView) view.findViewById(R.id.txt_choose_bankcard);
        chooseBankCardText.setOnClickListener(chooseBankCardListener);

        payPwdInput = (CPPayPasswdCheckCode) view.findViewById(R.id.input_pay_passwd);
        payPwdInput.getPayCodeEdit().addTextChangedListener(inputWatcher);
        keyboardHelper.bindEditText(payPwdInput.getPayCodeEdit(), 1);

        smsInput = (CPSmsCheckCode) view.findViewById(R.id.input_sms);
        smsInput.getCheckCodeEdit().addTextChangedListener(inputWatcher);
        // The listener is set before isRunning is checked, so a countdown started before this view
        // existed goes on updating this screen's button.
        AppEnvironment.smsCountdown.setListener(smsCountListener);
        smsInput.setCountDowner(AppEnvironment.smsCountdown);
        // Shows the disabled countdown text at once instead of waiting for the next tick. If zero
        // seconds remain, the button keeps its inflated state.
        if (AppEnvironment.smsCountdown.isRunning()) {
            long secondsLeft = AppEnvironment.smsCountdown.getSecondsLeft();
            if (secondsLeft != 0L) {
                smsInput.setSmsBtnTxt(String.format(getString(R.string.wepay_common_sms_send_click), secondsLeft));
                smsInput.setSmsBtnEnable(false);
            }
        }
        smsInput.setOnClickListener(smsClickListener);
        keyboardHelper.bindEditText(smsInput.getCheckCodeEdit(), 1);

        birthdayLayout = (ViewGroup) view.findViewById(R.id.layout_birthday);
        birthdayInput = (CPBirthDayMsgInput) view.findViewById(R.id.input_birthday);
        birthdayInput.addTextChangedListener(inputWatcher);
        keyboardHelper.bindEditText(birthdayInput, 1);

        switchLayout = (ViewGroup) view.findViewById(R.id.layout_switch);
        checkCodeSwitchText = (TextView) view.findViewById(R.id.txt_choose_checkcode);
        checkCodeSwitchText.setOnClickListener(checkCodeSwitchListener);

        return view;
    }

    @Override
    public final void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        // onViewStateRestored runs after onCreateView, so every view field is set when
        // refreshViews lays out the inputs for the current processCode.
        refreshViews();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Each time the screen resumes, focus moves to the first visible field that fails
        // validation.
        focusFirstInvalid();
    }

    /**
     * Checks the password, then the SMS code, then the birthday, and focuses only the first
     * visible invalid one. If all are valid, focus is left where it was.
     */
    private void focusFirstInvalid() {
        // 密码输入框显示且没有合法值
        if (payPwdInput.getVisibility() == View.VISIBLE && !payPwdInput.isPayCodeValid()) {
            payPwdInput.getPayCodeEdit().requestFocus();
            return;
        }

        // 短信输入框显示且没有合法值
        if (smsInput.getVisibility() == View.VISIBLE && !smsInput.isCheckCodeValid()) {
            smsInput.getCheckCodeEdit().requestFocus();
            return;
        }

        // 生日输入框显示且没有合法值
        if (birthdayLayout.getVisibility() == View.VISIBLE && !birthdayInput.isBirthDayValid()) {
            birthdayInput.requestFocus();
            return;
        }
    }

    /**
     * Validates the visible fields in the order SMS code, password, birthday. canSubmit skips the
     * later checks after the first failure, so only one toast appears. An empty field only gets
     * the toast, while a non-empty invalid one is also flagged through its edit or input.
     */
    public final void submit() {
        // 验证用户输入的信息是否合法，只提示第一个非法项
        boolean canSubmit = true;
        // 短信输入框显示
        if (smsInput.getVisibility() == View.VISIBLE) {
            // 没有输入
            String hintVerify = ConfirmFragment.this.getString(R.string.wepay_verify);
            if (TextUtils.isEmpty(smsInput.getCheckCode())) {
                CpToast.makeTextNearView(hintVerify, ConfirmFragment.this.getView()).show();
                canSubmit = false;
            }// 输入的有误
            else if (!smsInput.isCheckCodeValid()) {
                smsInput.getCheckCodeEdit().isWarning();
                CpToast.makeTextNearView(hintVerify, ConfirmFragment.this.getView()).show();
                canSubmit = false;
            }
        }

        // 密码输入框显示
        if (canSubmit && payPwdInput.getVisibility() == View.VISIBLE) {
            String hintVerify = ConfirmFragment.this.getString(R.string.wepay_verify);
            // 没有输入
            if (TextUtils.isEmpty(payPwdInput.getPayCode())) {
                CpToast.makeTextNearView(hintVerify, ConfirmFragment.this.getView()).show();
                canSubmit = false;
            } else if (!payPwdInput.isPayCodeValid()) {
                payPwdInput.getPayCodeEdit().isWarning();
                CpToast.makeTextNearView(hintVerify, ConfirmFragment.this.getView()).show();
                canSubmit = false;
            }
        }

        // 生日信息输入框显示
        if (canSubmit && birthdayLayout.getVisibility() == View.VISIBLE) {
            String hintVerify = ConfirmFragment.this.getString(R.string.wepay_verify);
            // 没有输入
            if (TextUtils.isEmpty(birthdayInput.getText())) {
                CpToast.makeTextNearView(hintVerify, ConfirmFragment.this.getView()).show();
                canSubmit = false;
            } else if (!birthdayInput.isBirthDayValid()) {
                birthdayInput.setWarning();
                CpToast.makeTextNearView(hintVerify, ConfirmFragment.this.getView()).show();
                canSubmit = false;
            }
        }

        // 输入不合法，聚焦到第一个非法项那里
        if (!canSubmit) {
            // Focus then moves through focusFirstInvalid, which checks the password before the SMS
            // code, unlike the order of the checks above.
            focusFirstInvalid();
            return;
        }

        // 保存支付密码
        if (ProcessCodeChecker.isPayPwdConfirm(payContext.processResult.processResDto.processCode)) {
            // Only the secret that matches the current processCode is copied into bindInfo; the
            // other bindInfo field keeps whatever it held.
            payContext.bindInfo.payPwd = payPwdInput.getPayCode();
        }
        // 保存短信验证码
        else if (ProcessCodeChecker.isSmsConfirm(payContext.processResult.processResDto.processCode)) {
            payContext.bindInfo.checkcode = smsInput.getCheckCode();
        }

        // 保存生日信息
        if (payContext.processResult.processResDto.needInputBirthday) {
            payContext.bindInfo.birthday = birthdayInput.getBirthDay();
        } else {
            // Set to null when no birthday is required, so a value from an earlier attempt is not
            // sent with this request.
            payContext.bindInfo.birthday = null;
        }

        BankCardInfo bankCard = null;
        if (payContext.bankCardIndex != -1 && !CollectionUtils.isEmpty(payContext.processResult.userBindBankCardResDtoList)) {
            bankCard = payContext.processResult.userBindBankCardResDtoList.get(payContext.bankCardIndex);
        }
        // The request carries the selected card (null when bankCardIndex is -1 or the list is
        // empty), the stored CVV and validity, and bindInfo. PaySubmitResultHandler disables the
        // next button while the request runs.
        new BankCardSignService(activity).verifyBindCode(payContext.cardHolderMobile, bankCard,
                payContext.bankCardCvv, payContext.bankCardValid, payContext.authInfo,
                payContext.bindInfo, payContext.tradeInfo, new PaySubmitResultHandler(ConfirmFragment.this));
    }

    /**
     * 根据不同的流程码显示不同的界面
     */
    final void refreshViews() {
        // This can run again while the screen is shown, so each branch sets the visibility of both
        // the SMS and password inputs itself. A processCode that is neither password nor SMS
        // confirmation leaves those inputs, the title and the switch text as they were.
        amountView.setAmount(AmountFormatter.formatAmount(payContext.tradeInfo.tradeAmount));
        bankTipText.setText(payContext.processResult.processResDto.bankCardMessage);
        if (ProcessCodeChecker.isPayPwdConfirm(payContext.processResult.processResDto.processCode)) {
            // 密码认证，显示密码输入框，隐藏短信输入框
            smsInput.setVisibility(View.GONE);
            payPwdInput.setVisibility(View.VISIBLE);
            actionBar.setTitleText(getString(R.string.wepay_title_pwd_confirm));
            payPwdInput.setHint(getString(R.string.wepay_hint_paypwd), null);
            checkCodeSwitchText.setText(getString(R.string.wepay_switch_checkcode_sms));
            if (payContext.processResult.processResDto.needInputBirthday) {
                birthdayInput.setVisibility(View.VISIBLE);
            } else {
                // 隐藏生日信息的输入框
                birthdayLayout.setVisibility(View.GONE);
            }
        } else if (ProcessCodeChecker.isSmsConfirm(payContext.processResult.processResDto.processCode)) {
            // 隐藏密码输入框
            payPwdInput.setVisibility(View.GONE);
            // 短信认证，显示短信输入框
            smsInput.setVisibility(View.VISIBLE);
            actionBar.setTitleText(getString(R.string.wepay_title_sms_confirm));
            smsInput.setHint(getString(R.string.wepay_hint_sms), payContext.processResult.processResDto.mobileMessage);
            checkCodeSwitchText.setText(TextFormatter.format(getString(R.string.wepay_switch_checkcode_paypwd)));
            if (payContext.processResult.processResDto.needInputBirthday) {
                birthdayInput.setVisibility(View.VISIBLE);
            } else {
                // 隐藏生日信息的输入框
                birthdayLayout.setVisibility(View.GONE);
            }
        }

        // 是否显示支付密码跟短信认证的切换链接
        if (payContext.processResult.processResDto.canUsePayPwd) {
            // The switch link appears in either mode, but only when the server allows pay-password
            // use.
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            switchLayout.setVisibility(View.GONE);
        }

        // 显示生日信息模块
        if (payContext.processResult.processResDto.needInputBirthday) {
            // 在生日前面显示提示的文本
            String hit = AppEnvironment.sAppContext.getString(R.string.wepay_hint_msg_birthday);
            // The hint resource must contain '('. The text before the first '(' becomes the prefix
            // and the rest becomes the suffix, so "Abc(de)" gives "Abc" and "(de)". Without a '(',
            // indexOf returns -1 and substring throws.
            String preHit = hit.substring(0, hit.indexOf('('));
            String sufHit = hit.substring(hit.indexOf('('));
            birthdayInput.setHint(preHit, sufHit);
        } else {
            // 隐藏生日信息的输入框
            birthdayLayout.setVisibility(View.GONE);
        }

        /**
         * 选卡后如果是短信需要自动发送短信。
         */
        if (ProcessCodeChecker.isSmsConfirm(payContext.processResult.processResDto.processCode) && payContext.autoNext) {
            //清空验证码和支付密码
            smsInput.getCheckCodeEdit().setText("");
            // Both secret fields are emptied so that a code or password typed for the previous
            // card or mode is not reused.
            payPwdInput.getPayCodeEdit().setText("");
            // Cleared here so the SMS goes out once per switch or card choice, not on every later
            // refresh such as a state restore.
            payContext.autoNext = false;
            //自动发送验证码
            if (ProcessCodeChecker.isSmsConfirm(payContext.processResult.processResDto.processCode)) {
                // Stopping first makes the countdown restart from the beginning even if one was
                // already running.
                smsInput.stopCountDown();
                smsInput.startCountDown();
            }
        }
    }
}
