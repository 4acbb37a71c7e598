/*
 * Collects a bank card number and a mobile number inside the payment flow, validates them, sends a
 * pre-sign request and picks the next screen from the process code the server returns.
 * onCreateView fills the header from the shared TradeFlowData. It also wires both inputs to a
 * custom keyboard, to titles that change colour with focus and to watchers that enable the next
 * button. That button calls submit, which writes the entered values into state and calls
 * BankCardSignService.presignBindCard. On success it merges the result into state.processResult
 * before opening CardInfoFragment, ConfirmFragment or SignFailFragment. Focus handling in onResume
 * and after failed checks goes through focusEmptyInput.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.kuang.bind.BankCardSignService;
import com.talrinor.wepay.kuang.model.BankCardHolder;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.util.AmountFormatter;
import com.talrinor.wepay.util.CollectionUtils;
import com.talrinor.wepay.util.TextFormatter;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.CPAmountTextView;
import com.talrinor.wepay.widget.CpToast;
import com.talrinor.wepay.widget.KeyboardHelper;
import com.talrinor.wepay.widget.dialog.ConfirmDialog;
import com.talrinor.wepay.widget.input.CPBankCardInput;
import com.talrinor.wepay.widget.input.CPMobileInput;

public final class BindCardFragment extends BaseFragment
{
    CPActionBar actionBar = null;
    private CPBankCardInput bankCardInput = null;
    private TextView bankCardTitle = null;
    private CPMobileInput mobileInput = null;
    private TextView mobileTitle = null;
    TradeFlowData state = null;

    /**
     * Opens MobileInfoFragment with the rotate transition, and is bound to the img_mobile_info
     * icon in onCreateView.
     */
    private View.OnClickListener infoClickListener = new View.OnClickListener()
    {
        public final void onClick(View view)
        {
            activity.startRotateFragment(true, new MobileInfoFragment());
        }
    };
    /**
     * Colours the card-number title as focused while its input has focus and back to default when
     * focus leaves. mobileFocusListener does the same for the mobile title.
     */
    private View.OnFocusChangeListener bankCardFocusListener = new View.OnFocusChangeListener() {
        public final void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                BindCardFragment.this.bankCardTitle.setTextColor(BindCardFragment.this.getResources().getColor(R.color.wepay_txt_title_focused));
                return;
            }
            BindCardFragment.this.bankCardTitle.setTextColor(BindCardFragment.this.getResources().getColor(R.color.wepay_txt_title_default));
        }
    };
    private View.OnFocusChangeListener mobileFocusListener = new View.OnFocusChangeListener() {
        public final void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                BindCardFragment.this.mobileTitle.setTextColor(BindCardFragment.this.getResources().getColor(R.color.wepay_txt_title_focused));
                return;
            }
            BindCardFragment.this.mobileTitle.setTextColor(BindCardFragment.this.getResources().getColor(R.color.wepay_txt_title_default));
        }
    };
    /**
     * Both watchers run this same check, so typing in either field can enable the next button.
     * They only ever turn it on: emptying a field later leaves it enabled, which is why submit
     * checks for empty fields again.
     */
    private TextWatcher bankCardWatcher = new TextWatcher() {
        public final void afterTextChanged(Editable editable) {
            // Enable "next" once both the card number and the mobile number are filled in
            if ((!BindCardFragment.this.actionBar.isOperateEnabled()) && (!TextUtils.isEmpty(BindCardFragment.this.mobileInput.getMobile())) && (!TextUtils.isEmpty(BindCardFragment.this.bankCardInput.getBankCardNum()))) {
                BindCardFragment.this.actionBar.setOperateEnabled(true);
                BindCardFragment.this.actionBar.playOperateAnimation();
            }
        }

        public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };
    /**
     * Runs the same check as bankCardWatcher and is attached to the mobile input.
     */
    private TextWatcher mobileWatcher = new TextWatcher() {
        public final void afterTextChanged(Editable editable) {
            if ((!BindCardFragment.this.actionBar.isOperateEnabled()) && (!TextUtils.isEmpty(BindCardFragment.this.mobileInput.getMobile())) && (!TextUtils.isEmpty(BindCardFragment.this.bankCardInput.getBankCardNum()))) {
                BindCardFragment.this.actionBar.setOperateEnabled(true);
                BindCardFragment.this.actionBar.playOperateAnimation();
            }
        }

        public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };
    /**
     * Bound to the action bar's operate button in onCreateView. An enabled button only means both
     * fields were non-empty at some point, and submit does the real validation.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener()
    {
        public final void onClick(View v)
        {
            submit();
        }
    };

    /**
     * Expects uiData to be a TradeFlowData with tradeInfo and processResult.processResDto already
     * filled in, because the header lines below read them without null checks.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.state = ((TradeFlowData)this.uiData);
        String viewTitle = getString(R.string.wepay_bury_phone_card_input);
        AppEnvironment.trackScreen(viewTitle, this.state.processType);

        View rootView = inflater.inflate(R.layout.wepay_fragment_mobile_new, container, false);
        // Both inputs are bound to this one keyboard helper with the same argument 1, so they
        // share the keyboard view R.id.keyboard_view.
        KeyboardHelper keyboardHelper = new KeyboardHelper(this.activity, R.id.keyboard_view);

        this.actionBar = ((CPActionBar)rootView.findViewById(R.id.bar_title));
        this.actionBar.setTitleText(TextFormatter.toSpannable(getString(R.string.wepay_title_mobile)));
        this.actionBar.setOperateText(getString(R.string.wepay_title_next));
        this.actionBar.setOperateVisibility(View.VISIBLE);
        // The button starts disabled. After that, only the text watchers and the presign handler's
        // onStart and onFinish change it.
        this.actionBar.setOperateEnabled(false);
        this.actionBar.setOperateClickListener(this.nextClickListener);
        this.actionBar.setCloseClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Ask before leaving the payment flow
                ConfirmDialog dialog = new ConfirmDialog(BindCardFragment.this.activity).setOkListener(new View.OnClickListener() {
                    public final void onClick(View okView) {
                        BindCardFragment.this.activity.finish();
                    }
                }).setCancelListener(new View.OnClickListener() {
                    // The cancel listener is empty, so only OK leaves the flow, by finishing the
                    // activity.
                    public final void onClick(View cancelView) {
                    }
                });
                dialog.setMessage(BindCardFragment.this.getString(R.string.wepay_dialog_quite));
                dialog.show();
            }
        });
        ((CPAmountTextView)rootView.findViewById(R.id.txt_amount)).setAmount(AmountFormatter.format(this.state.tradeInfo.tradeAmount));
        // The recipient keeps the layout's text unless the server supplied a non-empty merchant
        // short name.
        TextView recipientView = (TextView)rootView.findViewById(R.id.txt_recipient);
        if (!TextUtils.isEmpty(this.state.processResult.processResDto.merchantShortName)) {
            recipientView.setText(this.state.processResult.processResDto.merchantShortName);
        }

        ((TextView)rootView.findViewById(R.id.txt_commodity)).setText(this.state.tradeInfo.tradeName);
        this.bankCardTitle = ((TextView)rootView.findViewById(R.id.txt_bankcard_number_title));
        this.bankCardInput = ((CPBankCardInput)rootView.findViewById(R.id.input_bankcardnum));
        this.bankCardInput.addTextChangedListener(this.bankCardWatcher);
        this.bankCardInput.addFocusChangeListener(this.bankCardFocusListener);
        this.bankCardInput.setBoldText(true);
        keyboardHelper.bindEditText(this.bankCardInput, 1);

        this.mobileTitle = ((TextView)rootView.findViewById(R.id.txt_mobile_number_title));
        this.mobileInput = ((CPMobileInput)rootView.findViewById(R.id.input_mobile));
        this.mobileInput.addTextChangedListener(this.mobileWatcher);
        this.mobileInput.addFocusChangeListener(this.mobileFocusListener);
        this.mobileInput.setBoldText(true);
        keyboardHelper.bindEditText(this.mobileInput, 1);

        rootView.findViewById(R.id.img_mobile_info).setOnClickListener(this.infoClickListener);

        return rootView;
    }

    public final void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning from another screen puts focus back on the first
        // field that still fails isValid().
        focusEmptyInput();
    }

    /**
     * Removes the warning from both inputs. submit calls it just before setWarning so that only
     * the field that failed stays marked.
     */
    private void clearInputs()
    {
        this.bankCardInput.clearWarning();
        this.mobileInput.clearWarning();
    }

    /**
     * The card input takes precedence. If it is visible and isValid() is false, it gets focus and the
     * mobile input is not checked. The mobile input gets focus only when the card input passes or
     * is hidden.
     */
    private void focusEmptyInput()
    {
        if ((this.bankCardInput.getVisibility() == View.VISIBLE) && (!this.bankCardInput.isValid()))
        {
            this.bankCardInput.requestFocus();
            return;
        }

        if (this.mobileInput.getVisibility() == View.VISIBLE)
        {
            if (!this.mobileInput.isValid())
                this.mobileInput.requestFocus();
        }
    }

    /**
     * Checks run in order: card empty, card isValid(), mobile empty, mobile isValid(). Only the first
     * failure shows a toast, and the request is sent only when all four pass.
     */
    public final void submit()
    {
        // Validate the card number first, then the mobile number
        boolean flag = true;
        // Example: with both fields blank, only the empty-card toast shows and the mobile field is
        // not looked at. With a valid card and a blank mobile, the third branch shows the
        // empty-mobile toast.
        if (TextUtils.isEmpty(bankCardInput.getText())) {
            CpToast.makeTextNearView(getString(R.string.wepay_verify_bankcard_void), getView()).show();
            flag = false;
        } else if (!bankCardInput.isValid()) {
            bankCardInput.isWarning();
            CpToast.makeTextNearView(getString(R.string.wepay_verify_bankcard), getView()).show();
            clearInputs();
            bankCardInput.setWarning();
            flag = false;
        } else if (TextUtils.isEmpty(mobileInput.getText())) {
            CpToast.makeTextNearView(getString(R.string.wepay_verify_mobile_void), getView()).show();
            flag = false;
        } else if (!mobileInput.isValid()) {
            mobileInput.isWarning();
            CpToast.makeTextNearView(getString(R.string.wepay_verify_mobile), getView()).show();
            clearInputs();
            mobileInput.setWarning();
            flag = false;
        }
        // flag stays true only when none of the four branches above matched.
        if (!flag)
        {
            // After any failure, focus moves to the first visible field failing isValid(), which may
            // not be the one the toast named.
            focusEmptyInput();
            return;
        }
        // The mobile number is stored as both cardHolderMobile and backupHolderMobile, and the card
        // number as bankCardNum. Later screens read them from the shared state, not from the inputs.
        this.state.cardHolderMobile = this.mobileInput.getMobile();
        this.state.backupHolderMobile = this.state.cardHolderMobile;
        this.state.bankCardNum = this.bankCardInput.getBankCardNum();

        // A new BankCardSignService is made on each submit, bound to the current activity.
        BankCardSignService signService = new BankCardSignService(this.activity);
        // startStep is whatever an earlier screen left in state, such as "START" or "ADDNEWCARD"
        // from the card list's add-card link. The fifth argument false is passed as written.
        signService.presignBindCard(this.state.cardHolderMobile, this.state.bankCardNum, this.state.startStep, this.state.tradeInfo, false, new ResultHandler<BindCardResult>() {
            // Runs before the request. Without network it dismisses any progress and returns
            // false. Otherwise it disables the next button until onFinish and shows a progress
            // indicator over this view.
            protected final boolean onStart() {
                if (!BindCardFragment.this.activity.checkNetWork()) {
                    BindCardFragment.this.activity.dismissProgress();
                    return false;
                }
                BindCardFragment.this.actionBar.setOperateEnabled(false);
                BindCardFragment.this.activity.showNetProgress(null, BindCardFragment.this.getView());
                return true;
            }

            // Undoes what onStart did by enabling the button again and dismissing the progress.
            protected final void onFinish() {
                BindCardFragment.this.actionBar.setOperateEnabled(true);
                BindCardFragment.this.activity.dismissProgress();
            }

            // Shows the server's message near the view, while state already holds the mobile and
            // card numbers that submit stored.
            protected final void onFailure(int code, String message) {
                CpToast.makeTextNearView(message, BindCardFragment.this.getView()).show();
            }

            protected final void onSuccess(BindCardResult result, String message) {
                // Stops before state is touched if the fragment was detached while the request ran
                // or the result carries no processResDto.
                if ((!BindCardFragment.this.isAdded()) || (result == null) || (result.processResDto == null)) {
                    return;
                }
                // update must run first, because every branch below reads processCode and the card
                // list from processResult, not from result.
                BindCardFragment.this.state.processResult.update(result, false);
                // BankCardSelectFragment's add-card link sets processState back to
                // SelectMode.NONE.
                BindCardFragment.this.state.processState = "PRESIGN";
                BindCardFragment.this.state.cardBinInfo = result.bankCardBinResDto;
                // Replaces the value set on the line above. cardBinInfo ends up as getCardBinInfo's
                // result, which AgreementSelectFragment uses for the bank name and protocol URL.
                BindCardFragment.this.state.cardBinInfo = BindCardFragment.this.state.processResult.getCardBinInfo(result.bankCardBinResDto);

                // Next screen depends on the process code returned by the server
                if (ProcessCodeChecker.isCardInfo(BindCardFragment.this.state.processResult.processResDto.processCode)) {
                    // Here the index from getInternalIndexByBankCardId is stored as returned. Only
                    // the confirm branch below substitutes 0 for -1.
                    BindCardFragment.this.state.bankCardIndex = BindCardFragment.this.state.processResult.getInternalIndexByBankCardId();
                    BindCardFragment.this.activity.startFragment(new CardInfoFragment());
                } else if ((ProcessCodeChecker.isPayPwdConfirm(BindCardFragment.this.state.processResult.processResDto.processCode)) || (ProcessCodeChecker.isSmsConfirm(BindCardFragment.this.state.processResult.processResDto.processCode))) {
                    // With bound cards, bankCardIndex becomes the matching card's index, or 0 when
                    // no card matches; for example, two cards and no match give 0. With no cards
                    // it keeps its earlier value.
                    if (!CollectionUtils.isEmpty(BindCardFragment.this.state.processResult.userBindBankCardResDtoList)) {
                        BindCardFragment.this.state.bankCardIndex = BindCardFragment.this.state.processResult.getInternalIndexByBankCardId();
                        if (BindCardFragment.this.state.bankCardIndex == -1) {
                            BindCardFragment.this.state.bankCardIndex = 0;
                        }
                    }
                    // A new empty BankCardHolder replaces any earlier bindInfo, and autoNext is
                    // set to true, before ConfirmFragment starts.
                    BindCardFragment.this.state.bindInfo = new BankCardHolder();
                    BindCardFragment.this.state.autoNext = true;
                    BindCardFragment.this.activity.startFragment(new ConfirmFragment());
                } else {
                    // A process code that is none of card info, pay-password confirm, SMS confirm
                    // or sign fail ends here: state has been updated, but no screen is opened.
                    if (!ProcessCodeChecker.isSignFail(BindCardFragment.this.state.processResult.processResDto.processCode)) return;
                    // The card list is cleared and the raw result's signFailMessage is copied into
                    // processResult before SignFailFragment opens with a fade transition instead
                    // of the normal one.
                    BindCardFragment.this.state.processResult.userBindBankCardResDtoList = null;
                    BindCardFragment.this.state.processResult.processResDto.signFailMessage = result.processResDto.signFailMessage;
                    BindCardFragment.this.activity.startFadeInOutFragment(new SignFailFragment());
                }
            }
        });
    }

}
