/*
 * A two-button confirmation dialog that closes itself after either button is pressed. onCreate
 * inflates the layout and wires both buttons to one shared listener, which runs the matching
 * caller callback and then cancels and dismisses; the listener setters return the dialog for
 * chaining.
 */
package com.talrinor.wepay.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrinor.wepay.R;

public final class ConfirmDialog extends Dialog
{
    private Button cancelButton = null;

    private View.OnClickListener cancelListener;

    private Button okButton = null;

    private View.OnClickListener okListener;

    private TextView messageView = null;

    public ConfirmDialog(Context context)
    {
        super(context, R.style.wepay_common_dialog);
        // Swaps the style's window background for an empty BitmapDrawable, leaving the look to the
        // layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.btn_cancel)
            {
                if (cancelListener != null)
                {
                    cancelListener.onClick(v);
                }
            } else if (v.getId() == R.id.btn_ok)
            {
                if (okListener != null)
                {
                    okListener.onClick(v);
                }
            }
            // Runs after the callback, so the dialog closes whatever the callback does; cancel
            // also fires any cancel listener set on the Dialog.
            ConfirmDialog.this.cancel();
            ConfirmDialog.this.dismiss();
        }
    };

    public ConfirmDialog setOkListener(View.OnClickListener l)
    {
        okListener = l;
        return this;
    }

    public ConfirmDialog setCancelListener(View.OnClickListener l)
    {
        cancelListener = l;
        return this;
    }

    /**
     * messageView is found in onCreate, which runs on first show, so text set before then is
     * dropped; call this after show().
     */
    public void setMessage(String message)
    {
        if (messageView != null)
        {
            messageView.setText(message);
        }
    }

    /**
     * 重写show方法，已显示时不再重复显示
     */
    @Override
    public void show()
    {
        // Repeated calls while already visible are ignored.
        if (!isShowing())
        {
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wepay_cp_dialog);

        // The back key and outside touches do not close it; only the two buttons do.
        setCancelable(false);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(buttonClickListener);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(buttonClickListener);
        messageView = (TextView) findViewById(R.id.txt_msg);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }
}
