/*
 * First step of setting a payment password. The user types a code on a custom keyboard, and the
 * action bar's operate button, disabled until the first edit, validates it with CardValidator. A
 * valid code is stored in the shared TradeFlowData as payPassword, and SetPayPwdFragment is opened
 * to ask for it again. An invalid code clears the field and refocuses it. The close button asks
 * for confirmation through QuitDialogListener.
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
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.CPPayPasswdCheckCode;
import com.talrinor.wepay.widget.KeyboardHelper;

public class ConfirmPayPwdFragment extends BaseFragment {

	private CPActionBar actionBar = null;
	private TextView tipView = null;
	private CPPayPasswdCheckCode payCodeView = null;
	private TradeFlowData flowData = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// uiData is the flow object shared by the activity's fragments; the password written into
		// it here is compared later by SetPayPwdFragment.
		flowData = (TradeFlowData) uiData;
		View rootView = inflater.inflate(
				R.layout.wepay_fragment_set_paypwd, container, false);
		KeyboardHelper kbh = new KeyboardHelper(activity, R.id.keyboard_view);
		actionBar = ((CPActionBar) rootView.findViewById(R.id.bar_title));
		actionBar.setTitleText(getString(R.string.wepay_title_set_pwd));
		actionBar.setOperateVisibility(View.VISIBLE);
		// Stays disabled until payCodeWatcher sees the first text change.
		actionBar.setOperateEnabled(false);
		actionBar.setOperateClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String payCode = ConfirmPayPwdFragment.this.payCodeView
						.getPayCode();
				if (CardValidator
						.isValidPayPassword(ConfirmPayPwdFragment.this.payCodeView.getPayCode())) {
					ConfirmPayPwdFragment.this.flowData.payPassword = payCode;
					ConfirmPayPwdFragment.this.activity
							.startFragment(new SetPayPwdFragment());
				} else {
					// Clearing the field fires payCodeWatcher, but the button is already enabled,
					// so the animation does not replay.
					ConfirmPayPwdFragment.this.payCodeView.getPayCodeEdit()
							.setText("");
					InputUtils.requestFocus(ConfirmPayPwdFragment.this.payCodeView
							.getPayCodeEdit());
					return;
				}
			}
		});
		actionBar.setCloseClickListener(new QuitDialogListener(
				ConfirmPayPwdFragment.this)
				);
		tipView = ((TextView) rootView.findViewById(R.id.txt_tip));
		tipView.setText(TextFormatter
				.format(getString(R.string.wepay_setpaypwd_tip)));
		payCodeView = ((CPPayPasswdCheckCode) rootView
				.findViewWithTag("input_checkcode"));
		// Drops any password from an earlier pass, so creating this view again starts with no
		// stored code and an empty field.
		flowData.payPassword = null;
		payCodeView.setPayCode("");
		payCodeView.getPayCodeEdit().addTextChangedListener(payCodeWatcher);
		kbh.bindEditText(payCodeView.getPayCodeEdit(), 1);
		return rootView;
	}

	private TextWatcher payCodeWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			// Only the first edit enables the button and plays its animation. Later changes find
			// it enabled and do nothing, even if the field is emptied again.
			if (!ConfirmPayPwdFragment.this.actionBar.isOperateEnabled()) {
				ConfirmPayPwdFragment.this.actionBar.setOperateEnabled(true);
				ConfirmPayPwdFragment.this.actionBar.playOperateAnimation();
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
		// Moves focus to the code field each time view state is restored.
		InputUtils.requestFocus(this.payCodeView.getPayCodeEdit());
	}

}
