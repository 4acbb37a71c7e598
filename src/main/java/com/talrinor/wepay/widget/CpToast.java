/*
 * Builds centered or view-anchored toasts from one inflated layout, and refuses to show when the
 * text is empty. Both factories inflate wepay_cp_toast, put the text into its txt_tip view, then
 * choose gravity and a duration from the text length; show() checks the message captured by the
 * constructor.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinor.maframe.are.RunningEnvironment;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.utils.DisplayUtils;

public final class CpToast extends Toast
{
    /**
     * Kept only so show() can test it; the text actually displayed lives in the inflated TextView.
     */
    private CharSequence message = null;

    private CpToast(Context context, CharSequence message)
    {
        super(context);
        this.message = message;
    }

    @Override
    public void show()
    {
        // TextUtils.isEmpty covers both null and zero length, so such toasts silently do nothing.
        if (TextUtils.isEmpty(this.message))
        {
            return;
        }
        super.show();
    }

    /**
     * 创建居中显示的提示，文字超过20个字符时显示较长时间
     */
    public static CpToast makeText(CharSequence text)
    {
        CpToast result = new CpToast(AppEnvironment.sAppContext, text);

        LayoutInflater inflate =
            (LayoutInflater) RunningEnvironment.sAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.wepay_cp_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.txt_tip);
        tv.setText(text);

        result.setView(v);
        result.setGravity(Gravity.CENTER, 0, 0);

        // Only length above 20 gives LENGTH_LONG: 25 characters shows long, exactly 20 shows
        // short, and null text takes the short branch.
        if (text != null && text.length() > 20)
        {
            result.setDuration(Toast.LENGTH_LONG);
        } else
        {
            result.setDuration(Toast.LENGTH_SHORT);
        }

        return result;
    }

    /**
     * 确保vieww已经成为显示的状态
     */
    public static CpToast makeTextNearView(CharSequence text, View view)
    {
        // Without an anchor this falls back to the centered toast.
        if (view == null)
        {
            return makeText(text);
        }
        int[] ps = new int[2];
        view.getLocationInWindow(ps);
        // The offset puts the toast at the anchor's vertical middle, raised 20dp, so the anchor
        // must already be laid out: an anchor at y=300 with height 80 at density 2 gives
        // 300+40-40=300.
        int marginTop = ps[1] + view.getHeight() / 2 - DisplayUtils.dipToPx(AppEnvironment.sAppContext, 20);

        CpToast result = new CpToast(AppEnvironment.sAppContext, text);

        LayoutInflater inflate =
            (LayoutInflater) RunningEnvironment.sAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.wepay_cp_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.txt_tip);
        tv.setText(text);

        result.setView(v);
        result.setGravity(Gravity.TOP, 0, marginTop);

        if (text != null && text.length() > 20)
        {
            result.setDuration(Toast.LENGTH_LONG);
        } else
        {
            result.setDuration(Toast.LENGTH_SHORT);
        }

        return result;
    }
}
