/*
 * Tapping the action bar's close control asks for confirmation before the payment flow is left. OK
 * finishes the whole host activity, and cancel runs no code of its own, so the confirm screen
 * stays as it was.
 */
package com.talrinor.wepay.kuang.ui;

import android.view.View;

import com.talrinor.wepay.R;
import com.talrinor.wepay.widget.dialog.ConfirmDialog;

final class CloseClickListener implements View.OnClickListener {
    final ConfirmFragment fragment;

    CloseClickListener(ConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ConfirmDialog confirmDialog = (new ConfirmDialog(this.fragment.activity)).setOkListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CloseClickListener.this.fragment.activity.finish();
            }
        }).setCancelListener(new View.OnClickListener() {
            // Empty on purpose, so cancelling leaves the flow running.
            @Override
            public final void onClick(View v) {
            }
        });

        confirmDialog.setMessage(this.fragment.getString(R.string.wepay_dialog_quite));
        confirmDialog.show();
    }

}
