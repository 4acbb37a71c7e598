/*
 * Shows the result of a payment or password-setting step from state.payResult and offers what to
 * do next. onCreateView chooses a success or error icon and sets the title and an optional
 * message. Then, by process code, it sends a tracking event and sets up the buttons: finish, back,
 * or set payment password plus finish. Finish and back both end the activity through
 * finishListener, while set password opens ConfirmPayPwdFragment. With no payResult the bare
 * layout is returned and no view is looked up.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.kuang.model.ProcessResDto;
import com.talrinor.wepay.util.TextFormatter;

public class PayResultFragment extends BaseFragment
{
    private ImageView resultImage = null;
    private TextView resultTitle = null;
    private TextView resultTip = null;
    private ViewGroup payAmountLayout = null;
    private TextView payAmountText = null;
    private Button leftButton = null;
    private Button rightButton = null;
    private Button setPwdButton;
    private TradeFlowData state = null;

    /**
     * Used by every finish and back button, so each of them closes the whole activity rather than
     * going back one screen.
     */
    private View.OnClickListener finishListener = new View.OnClickListener()
    {
        public final void onClick(View v)
        {
            PayResultFragment.this.activity.finish();
        }
    };
    /**
     * Attached only on a pay success that allows setting a payment password.
     */
    private View.OnClickListener setPwdListener = new View.OnClickListener()
    {
        public final void onClick(View v)
        {
            PayResultFragment.this.activity.startFragment(new ConfirmPayPwdFragment());
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.state = ((TradeFlowData)this.uiData);
        View rootView = inflater.inflate(R.layout.wepay_fragment_result, container, false);

        // With no result, the view fields stay null and the layout shows its own defaults.
        if (this.state.payResult == null)
            return rootView;

        this.resultImage = ((ImageView)rootView.findViewById(R.id.img_result));
        this.resultTitle = ((TextView)rootView.findViewById(R.id.txt_result));
        this.resultTip = ((TextView)rootView.findViewById(R.id.txt_tip));
        this.payAmountLayout = ((ViewGroup)rootView.findViewById(R.id.layout_pay_amount));
        this.payAmountText = ((TextView)rootView.findViewById(R.id.txt_pay_amount));
        this.leftButton = ((Button)rootView.findViewById(R.id.btn_left));
        this.setPwdButton = ((Button)rootView.findViewById(R.id.btn_set_pwd));
        this.rightButton = ((Button)rootView.findViewById(R.id.btn_right));

        // res is read without a null check, so payResult must carry a processResDto.
        ProcessResDto res = this.state.payResult.processResDto;
        // Sign failure gets the error icon but matches none of the button branches below, so it
        // sends no tracking event and leaves the buttons as the layout defines them. A code that
        // passes none of these checks keeps the layout's image.
        if ((ProcessCodeChecker.isPaySuccess(res.processCode)) || (ProcessCodeChecker.isSetPwdSuccess(res.processCode)))
            this.resultImage.setImageDrawable(this.getResources().getDrawable(R.drawable.wepay_icon_success));
        else if ((ProcessCodeChecker.isPayFail(res.processCode)) || (ProcessCodeChecker.isSetPwdFail(res.processCode)) || (ProcessCodeChecker.isSignFail(res.processCode)))
            this.resultImage.setImageDrawable(this.getResources().getDrawable(R.drawable.wepay_icon_error));

        this.resultTitle.setText(res.payResultTitle);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the tip view.
        if (!TextUtils.isEmpty(res.payResultMessage))
        {
            this.resultTip.setVisibility(View.VISIBLE);
            this.resultTip.setText(res.payResultMessage);
        }
        else
        {
            this.resultTip.setVisibility(View.GONE);
        }

        // Buttons and tracking depend on the kind of result
        if (ProcessCodeChecker.isPaySuccess(res.processCode))
        {
            String viewTitle = this.getString(R.string.wepay_bury_pay_success);
            AppEnvironment.trackScreen(viewTitle, this.state.processType);
            // With canSetPayPwd, the left button is hidden and two buttons show: set password, and
            // finish on the right. Without it, a single finish button sits on the left.
            if (res.canSetPayPwd)
            {
                this.leftButton.setVisibility(View.GONE);
                SpannableString string = TextFormatter.toSpannable(this.getString(R.string.wepay_set_paypwd));
                this.setPwdButton.setText(string);
                this.setPwdButton.setOnClickListener(this.setPwdListener);
                this.setPwdButton.setVisibility(View.VISIBLE);
                this.rightButton.setVisibility(View.VISIBLE);
                this.rightButton.setText(R.string.wepay_finish);
                this.rightButton.setOnClickListener(this.finishListener);
            }
            else
            {
                this.setPwdButton.setVisibility(View.GONE);
                this.rightButton.setVisibility(View.GONE);
                this.rightButton.setOnClickListener(null);
                this.leftButton.setVisibility(View.VISIBLE);
                this.leftButton.setText(R.string.wepay_finish);
                this.leftButton.setOnClickListener(this.finishListener);
            }
        }
        else if (ProcessCodeChecker.isPayFail(res.processCode))
        {
            // Pay failure shows one left button labelled back, but it uses finishListener and so
            // also ends the activity.
            String viewTitle = this.getString(R.string.wepay_bury_pay_fail);
            AppEnvironment.trackScreen(viewTitle, this.state.processType);
            this.setPwdButton.setVisibility(View.GONE);
            this.rightButton.setVisibility(View.GONE);
            this.rightButton.setOnClickListener(null);
            this.leftButton.setVisibility(View.VISIBLE);
            this.leftButton.setText(R.string.wepay_back);
            this.leftButton.setOnClickListener(this.finishListener);
        }
        else if (ProcessCodeChecker.isSetPwdSuccess(res.processCode))
        {
            // Set-password results use the same one-button layout, with finish on success and back
            // on failure, and both end the activity.
            String viewTitle = this.getString(R.string.wepay_bury_set_pwd_success);
            AppEnvironment.trackScreen(viewTitle, this.state.processType);
            this.setPwdButton.setVisibility(View.GONE);
            this.rightButton.setVisibility(View.GONE);
            this.rightButton.setOnClickListener(null);
            this.leftButton.setVisibility(View.VISIBLE);
            this.leftButton.setText(R.string.wepay_finish);
            this.leftButton.setOnClickListener(this.finishListener);
        }
        else if (ProcessCodeChecker.isSetPwdFail(res.processCode))
        {
            String viewTitle = this.getString(R.string.wepay_bury_set_pwd_fail);
            AppEnvironment.trackScreen(viewTitle, this.state.processType);
            this.setPwdButton.setVisibility(View.GONE);
            this.rightButton.setVisibility(View.GONE);
            this.rightButton.setOnClickListener(null);
            this.leftButton.setVisibility(View.VISIBLE);
            this.leftButton.setText(R.string.wepay_back);
            this.leftButton.setOnClickListener(this.finishListener);
        }

        return rootView;
    }
}
