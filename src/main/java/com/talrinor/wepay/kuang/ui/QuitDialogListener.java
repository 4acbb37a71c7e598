/*
 * Click listener for the close button of ConfirmPayPwdFragment. It shows a ConfirmDialog with the
 * quit message; the OK button finishes the fragment's activity, and the cancel listener is empty.
 */
package com.talrinor.wepay.kuang.ui;

import android.view.View;

import com.talrinor.wepay.R;
import com.talrinor.wepay.widget.dialog.ConfirmDialog;

final class QuitDialogListener implements View.OnClickListener {

	final ConfirmPayPwdFragment fragment;

	QuitDialogListener(ConfirmPayPwdFragment confirmPayPwdFragment) {
		this.fragment = confirmPayPwdFragment;
	}

	@Override
	public final void onClick(View view) {
		// The dialog is built from the fragment's activity at click time, so a new dialog is
		// created on every press.
		ConfirmDialog confirmDialog = new ConfirmDialog(this.fragment.activity)
				.setOkListener(new View.OnClickListener() {
					public void onClick(View v) {
						QuitDialogListener.this.fragment.activity.finish();
					}
				}).setCancelListener(new View.OnClickListener() {
					public void onClick(View v) {

					}
				});
		confirmDialog.setMessage(this.fragment
				.getString(R.string.wepay_dialog_setpay_quite));
		confirmDialog.show();
	}
}
