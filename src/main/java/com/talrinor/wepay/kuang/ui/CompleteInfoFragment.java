/*
 * Lets the user supply a missing expiry date, CVV, or both for a saved bank card, then binds that
 * card through BankCardSignService. onCreateView takes the shared TradeFlowData from uiData and
 * wires the views, and onViewStateRestored hides each field the chosen card does not need. The
 * confirm button validates the visible fields, copies them into the flow and starts the bind. On
 * success, a pay-password or SMS confirmation result updates the flow and navigates according to
 * source; a sign failure opens SignFailFragment. The card index and source survive recreation
 * through the saved-instance bundle.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.kuang.bind.BankCardSignService;
import com.talrinor.wepay.kuang.model.BankCardHolder;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.util.CollectionUtils;
import com.talrinor.wepay.util.InputUtils;
import com.talrinor.wepay.widget.CpToast;
import com.talrinor.wepay.widget.KeyboardHelper;
import com.talrinor.wepay.widget.input.CPCVVMsgInput;
import com.talrinor.wepay.widget.input.CPValidMsgInput;

public final class CompleteInfoFragment extends BaseFragment
{
    private CPCVVMsgInput cvvInput = null;
    /**
     * The visibility of this layout is set in onViewStateRestored from the card's needCompleteCVV
     * flag, and decides whether the CVV is checked, focused and copied into the flow.
     */
    private ViewGroup cvvLayout;
    private CPValidMsgInput validInput = null;
    /**
     * The visibility is set from needUpdateValid and gates the expiry field the same way cvvLayout
     * gates the CVV.
     */
    private ViewGroup validLayout;
    /**
     * Shared flow state taken from uiData in onCreateView; this fragment reads the card list from
     * it and writes card fields, process state and navigation flags back.
     */
    TradeFlowData cardFlow = null;
    private TextView tipText;
    private Button cancelButton;
    private Button sureButton;
    /**
     * Position in processResult.userBindBankCardResDtoList; it must lie within that list, since
     * every get on it uses this index.
     */
    int bankCardIndex;
    /**
     * Chooses the navigation after a successful bind: "choosebank" or "start".
     */
    String source = null;
    private View dividerLine;
    private android.view.View.OnClickListener sureClickListener = new android.view.View.OnClickListener() {

        @Override
        public final void onClick(View v)
        {
            if (checkInput())
            {
                // Only a visible field overwrites the flow. A hidden one leaves whatever
                // cardFlow.bankCardValid or cardFlow.bankCardCvv already held, and that value is
                // still sent below.
                if (validLayout.getVisibility() == View.VISIBLE)
                    cardFlow.bankCardValid = validInput.getValid();
                if (cvvLayout.getVisibility() == View.VISIBLE)
                    cardFlow.bankCardCvv = cvvInput.getCVV();
                BankCardInfo bankCardInfo = cardFlow.processResult.userBindBankCardResDtoList.get(bankCardIndex);
                BankCardSignService bankCardSignService = new BankCardSignService(activity);
                // onStart returns false when there is no network, after dismissing any progress,
                // and otherwise shows the progress indicator near this view and returns true;
                // onFinish always dismisses it.
                bankCardSignService.bindSavedCard(cardFlow.cardHolderMobile, cardFlow.bankCardCvv, cardFlow.bankCardValid, bankCardInfo, cardFlow.tradeInfo, false, new ResultHandler<BindCardResult>() {

                    @Override
                    protected final void onFailure(int errorCode, String msg)
                    {
                        super.onFailure(errorCode, msg);
                        // The server's message is shown next to this fragment's view.
                        CpToast.makeTextNearView(msg, getView()).show();
                    }

                    protected final void onFinish()
                    {
                        activity.dismissProgress();
                    }

                    protected final boolean onStart()
                    {
                        if (!activity.checkNetWork())
                        {
                            activity.dismissProgress();
                            return false;
                        } else
                        {
                            activity.showNetProgress(null, getView());
                            return true;
                        }
                    }

                    @Override
                    protected final void onSuccess(BindCardResult bindCardResult, String msg)
                    {
                        // A null result, a missing processResDto or any process code other than
                        // pay-password confirm, SMS confirm or sign fail leaves the flow and
                        // screen unchanged.
                        if (bindCardResult != null && bindCardResult.processResDto != null)
                        {
                            if (ProcessCodeChecker.isPayPwdConfirm(bindCardResult.processResDto.processCode) || ProcessCodeChecker.isSmsConfirm(bindCardResult.processResDto.processCode))
                            {
                                // Records the result, the card index and processState
                                // "signByBindBankCard", and sets autoNext for the next step to
                                // read from the flow.
                                cardFlow.processResult.update(bindCardResult, true);
                                cardFlow.processState = "signByBindBankCard";
                                cardFlow.bankCardIndex = bankCardIndex;
                                cardFlow.bindInfo = new BankCardHolder();
                                cardFlow.autoNext = true;
                                // From card selection, this dialog closes, the previous fragment
                                // rotates back and authInfo is cleared; any other source than the
                                // two handled here updates the flow without navigating.
                                if (source.equals("choosebank"))
                                {
                                    activity.closeDialogFirstFragment();
                                    activity.backRotateFragment(false);
                                    cardFlow.authInfo = null;
                                    return;
                                }
                                // From the start screen, this dialog closes and ConfirmFragment
                                // opens on the updated flow.
                                if (source.equals("start"))
                                {
                                    activity.closeDialogFirstFragment();
                                    cardFlow.processResult.update(bindCardResult, true);
                                    cardFlow.bindInfo = new BankCardHolder();
                                    cardFlow.autoNext = true;
                                    activity.startFragment(new ConfirmFragment());
                                    return;
                                }
                            } else
                            if (ProcessCodeChecker.isSignFail(bindCardResult.processResDto.processCode))
                            {
                                // The failure message is copied into the flow's existing
                                // processResDto before SignFailFragment opens.
                                cardFlow.processResult.processResDto.signFailMessage = bindCardResult.processResDto.signFailMessage;
                                activity.startDialogFragment(new SignFailFragment());
                                return;
                            }
                        }
                    }

                });
            } else
            {
                // checkInput has already shown a toast; this moves focus to the first visible
                // field still invalid, which covers the empty-field cases that do not request
                // focus there.
                focusInvalidInput();
            }
        }

    };

    /**
     * Used when the system recreates the fragment; bankCardIndex and source then come from
     * savedInstanceState in onCreateView.
     */
    public CompleteInfoFragment()
    {
    }

    public CompleteInfoFragment(int index, String source)
    {
        bankCardIndex = index;
        this.source = source;
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        cardFlow = (TradeFlowData)uiData;
        View v = inflater.inflate(R.layout.wepay_fragment_completeinfo, container, false);
        // Restores the values written by onSaveInstanceState, overriding the defaults left by the
        // no-argument constructor.
        if (savedInstanceState != null)
        {
            bankCardIndex = savedInstanceState.getInt("bankcard_index");
            source = savedInstanceState.getString("source");
        }
        KeyboardHelper keyboardHelper = new KeyboardHelper(activity, R.id.keyboard_view);
        cvvLayout = (ViewGroup)v.findViewById(R.id.layout_cvv2);
        cvvInput = (CPCVVMsgInput)v.findViewById(R.id.input_cvv2);
        keyboardHelper.bindEditText(cvvInput, 1);
        validLayout = (ViewGroup)v.findViewById(R.id.layout_valid);
        validInput = (CPValidMsgInput)v.findViewById(R.id.input_valid);
        keyboardHelper.bindEditText(validInput, 1);
        dividerLine = v.findViewById(R.id.divider_line);
        tipText = (TextView)v.findViewById(R.id.txt_tip);
        cancelButton = (Button)v.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v)
            {
                activity.closeDialogFirstFragment();
            }
        });
        sureButton = (Button)v.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(sureClickListener);
        return v;
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so the views exist; field visibility is derived again from the
        // card's flags each time.
        BankCardInfo bankCardInfo = cardFlow.processResult.userBindBankCardResDtoList.get(bankCardIndex);
        if (bankCardInfo.needCompleteCVV)
        {
            String tipString = AppEnvironment.sAppContext.getString(R.string.wepay_hint_msg_cvv);
            // The hint is split at the first '(' into a label and a suffix, e.g. "Expiry(MM/YY)"
            // gives "Expiry" and "(MM/YY)".
            cvvInput.setHint(tipString.substring(0, tipString.indexOf('(')), tipString.substring(tipString.indexOf('(')));
        } else
        {
            cvvLayout.setVisibility(View.GONE);
            // The divider is hidden when either field is hidden, so it shows only when both fields
            // are needed.
            dividerLine.setVisibility(View.GONE);
        }
        if (bankCardInfo.needUpdateValid)
        {
            String tipString = AppEnvironment.sAppContext.getString(R.string.wepay_hint_msg_valid);
            validInput.setHint(tipString.substring(0, tipString.indexOf('(')), tipString.substring(tipString.indexOf('(')));
        } else
        {
            validLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
        // The tip shows the card's description from getCardInfoString.
        if (!CollectionUtils.isEmpty(cardFlow.processResult.userBindBankCardResDtoList))
        {
            BankCardInfo info = cardFlow.processResult.userBindBankCardResDtoList.get(bankCardIndex);
            tipText.setText(getString(R.string.wepay_dialog_extreainfo_tip, new Object[] {
                info.getCardInfoString()
            }));
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Each return to the screen puts focus on the first field still needing input.
        focusInvalidInput();
    }

    // Moves focus to the first visible input that does not hold a valid value yet.
    private void focusInvalidInput()
    {
        if (validLayout.getVisibility() == View.VISIBLE && !validInput.isValid())
        {
            InputUtils.requestFocus(validInput);
            return;
        }
        if (cvvLayout.getVisibility() == View.VISIBLE && !cvvInput.isValid())
        {
            InputUtils.requestFocus(cvvInput);
            return;
        }
    }

    // Checks the visible inputs and shows a toast for the first empty or invalid one.
    private boolean checkInput()
    {
        // The expiry field is checked before the CVV, so its message wins when both fail.
        if (validLayout.getVisibility() == View.VISIBLE)
        {
            if (TextUtils.isEmpty(validInput.getText()))
            {
                CpToast.makeTextNearView(getString(R.string.wepay_verify_valid_void), getView()).show();
                return false;
            }
            if (!validInput.isValid())
            {
                validInput.setWarning();
                CpToast.makeTextNearView(getString(R.string.wepay_verify_valid), getView()).show();
                InputUtils.requestFocus(validInput);
                return false;
            }
        }
        if (cvvLayout.getVisibility() == View.VISIBLE)
        {
            if (TextUtils.isEmpty(cvvInput.getText()))
            {
                CpToast.makeTextNearView(getString(R.string.wepay_verify_cvv2_void), getView()).show();
                return false;
            }
            if (!cvvInput.isValid())
            {
                cvvInput.setWarning();
                CpToast.makeTextNearView(getString(R.string.wepay_verify_cvv2), getView()).show();
                InputUtils.requestFocus(cvvInput);
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Only the index and source are saved; the flow data itself is taken from uiData again.
        outState.putInt("bankcard_index", bankCardIndex);
        outState.putString("source", source);
        super.onSaveInstanceState(outState);
    }

}
