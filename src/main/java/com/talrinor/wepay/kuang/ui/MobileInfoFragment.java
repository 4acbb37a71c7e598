/*
 * Shows a help screen about the mobile number field, opened from BindCardFragment's info icon with
 * a rotate transition. onCreateView inflates the layout, titles the action bar, goes back through
 * backRotateFragment and makes links in the tip text clickable.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.widget.CPActionBar;

public final class MobileInfoFragment extends BaseFragment
{
    private CPActionBar actionBar = null;
    private TextView mobileTipView;

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.wepay_fragment_mobile_info, container, false);

        this.actionBar = ((CPActionBar)rootView.findViewById(R.id.bar_title));
        this.actionBar.setTitleText(getString(R.string.wepay_title_mobile_info));
        this.actionBar.setBackClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                MobileInfoFragment.this.activity.backRotateFragment(false);
            }
        });
        // The tip text itself comes from the layout, and only its movement method is set here.
        this.mobileTipView = ((TextView)rootView.findViewById(R.id.txt_mobile_tip));
        // Makes links inside the tip text clickable
        this.mobileTipView.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }
}
