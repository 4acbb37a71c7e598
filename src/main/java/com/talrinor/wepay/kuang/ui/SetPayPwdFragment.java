/*
 * Second step of setting a payment password. The user retypes the code, and the operate button,
 * enabled by the first edit, calls submitPayPwd. A valid code equal to the payPassword stored by
 * ConfirmPayPwdFragment is sent through BankCardSignService along with the holder's mobile, token,
 * masked mobile and trade info, and SetPayPwdResultHandler receives the reply. An invalid or
 * mismatching code shows an error toast and goes back. actionBar and flowData are package-visible
 * because the result handler reads them.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.util.CardValidator;
import com.talrinor.wepay.util.InputUtils;
import com.talrinor.wepay.util.TextFormatter;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.kuang.bind.BankCardSignService;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.CPPayPasswdCheckCode;
import com.talrinor.wepay.widget.CpToast;
import com.talrinor.wepay.widget.KeyboardHelper;

public class SetPayPwdFragment extends BaseFragment {

	CPActionBar actionBar = null;
	private TextView tipView = null;
	private CPPayPasswdCheckCode payCodeView = null;
	/**
	 * Shared flow data. payPassword is set by ConfirmPayPwdFragment, and payResult with its
	 * processResDto must be present for submitPayPwd to build the request.
	 */
	TradeFlowData flowData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.flowData = ((TradeFlowData) this.uiData);
		View rootView = inflater.inflate(R.layout.wepay_fragment_set_paypwd,
				container, false);

		KeyboardHelper helper = new KeyboardHelper(this.activity,
				R.id.keyboard_view);

		this.actionBar = ((CPActionBar) rootView.findViewById(R.id.bar_title));
		this.actionBar.setBackClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetPayPwdFragment.this.activity.backToFragment();
			}
		});
		this.actionBar
				.setTitleText(getString(R.string.wepay_title_set_pwd));
		this.actionBar.setOperateVisibility(View.VISIBLE);
		// Disabled until payCodeWatcher sees the first change. SetPayPwdResultHandler also turns
		// it off while the request runs and back on afterwards.
		this.actionBar.setOperateEnabled(false);
		this.actionBar.setOperateText(getString(R.string.wepay_title_sure));
		this.actionBar.setOperateClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetPayPwdFragment.this.submitPayPwd();
			}
		});
		this.tipView = ((TextView) rootView.findViewById(R.id.txt_tip));
		this.tipView
				.setText(TextFormatter.format(getString(R.string.wepay_setpaypwd_confirm)));
		this.payCodeView = ((CPPayPasswdCheckCode) rootView
				.findViewWithTag("input_checkcode"));
		this.payCodeView.getPayCodeEdit().addTextChangedListener(
				this.payCodeWatcher);
		helper.bindEditText(this.payCodeView.getPayCodeEdit(), 1);
		return rootView;
	}

	private TextWatcher payCodeWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			// Only the first edit enables the button and animates it; later edits do nothing.
			if (!SetPayPwdFragment.this.actionBar.isOperateEnabled()) {
				SetPayPwdFragment.this.actionBar.setOperateEnabled(true);
				SetPayPwdFragment.this.actionBar.playOperateAnimation();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s,
				int start, int before,
				int count) {
		}
	};

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		InputUtils.requestFocus(this.payCodeView.getPayCodeEdit());
	}

	/**
	 * Reads the typed code and either sends the sign-service request or sends the user back. It is
	 * called from the operate button.
	 */
	public final void submitPayPwd() {
		String pwd = this.payCodeView.getPayCode();
		if (CardValidator.isValidPayPassword(pwd)) {
			// The repeated password must match the one entered on the previous page
			if (!pwd.equals(this.flowData.payPassword)) {
				CpToast.makeTextNearView(
						getString(R.string.wepay_setpaypwd_error), getView())
						.show();
				// Going back lets the user choose a new first password. ConfirmPayPwdFragment
				// clears payPassword whenever its view is created.
				this.activity.backToFragment();
				return;
			}
			BankCardSignService service = new BankCardSignService(this.activity);
			// Sends the stored password, which after the check above equals the typed one.
			service.setPayPassword(this.flowData.cardHolderMobile,
					this.flowData.payResult.processResDto.token,
					this.flowData.payResult.processResDto.maskMobile,
					this.flowData.tradeInfo, this.flowData.payPassword,
					new SetPayPwdResultHandler(this));
			return;
		}
		// Reached when the code fails validation; it gets the same toast and back navigation as a
		// mismatch.
		CpToast.makeTextNearView(getString(R.string.wepay_setpaypwd_error),
				getView()).show();
		this.activity.backToFragment();
	}

}
