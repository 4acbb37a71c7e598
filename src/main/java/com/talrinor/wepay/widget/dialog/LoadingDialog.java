/*
 * A centered spinner dialog with a message, which can also be placed near an anchor view. The
 * constructor inflates the layout and prepares a linear rotation; show starts it on the image and
 * dismiss clears it.
 */
package com.talrinor.wepay.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.utils.DisplayUtils;

/**
 * 加载动画弹出框类。
 */

public final class LoadingDialog extends Dialog
{
    private ImageView loadingImage = null;

    private TextView messageText = null;// 显示文字

    private Animation rotateAnimation;// 旋转动画

    /**
     * Kept so setAnchorView can convert dp to pixels.
     */
    private Context dialogContext = null;

    public LoadingDialog(Context context)
    {
        super(context, R.style.wepay_common_dialog);
        dialogContext = context;
        setContentView(R.layout.wepay_common_progress);
        Window w = getWindow();
        LayoutParams wlp = w.getAttributes();
        wlp.gravity = Gravity.CENTER;// 设置弹出窗口居中
        loadingImage = (ImageView) findViewById(R.id.loadingImageView);
        messageText = (TextView) findViewById(R.id.id_tv_loadingmsg);

        // A linear interpolator keeps the spin at constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.wepay_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }

    public void setAnchorView(View view)
    {
        if (view == null)
        {
            return;
        }

        int[] ps = new int[2];
        view.getLocationInWindow(ps);
        // An anchor at y=400 with height 100, where 60dp is 120 px, gives a top offset of
        // 400+50-120=330.
        int marginTop = ps[1] + view.getHeight() / 2 - DisplayUtils.dipToPx(dialogContext, 60);
        getWindow().getAttributes().gravity = Gravity.TOP;
        // verticalMargin is a fraction of the screen height: 330 on a 1920-pixel screen becomes
        // 0.171875.
        getWindow().getAttributes().verticalMargin = ((float) marginTop) / AppEnvironment.screenHeight;
    }

    @Override
    public void show()
    {
        super.show();
        // Clearing first restarts the spin from the beginning when the dialog is shown again.
        loadingImage.clearAnimation();
        loadingImage.startAnimation(rotateAnimation);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        loadingImage.clearAnimation();
    }

    public LoadingDialog setMessage(String msg)
    {
        if (messageText != null)
        {
            messageText.setText(msg);
        }
        return this;
    }
}
