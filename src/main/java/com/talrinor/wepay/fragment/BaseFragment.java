/*
 * Base for payment screens, which binds each fragment to its hosting BaseActivity during onCreate
 * and shares that activity's UIData. startActivity is routed through the activity, so it needs
 * onCreate to have run first.
 */
package com.talrinor.wepay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talrinor.maframe.UIData;

public class BaseFragment extends Fragment
{

    protected UIData uiData = null;
    
    public BaseActivity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is not a BaseActivity.
        activity = (BaseActivity)getActivity();
        // This is the same object as the activity's, so changes made here are seen by every
        // fragment in that activity.
        uiData = activity.mUIData;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
	
	public void startActivity(Intent intent)
	{
		activity.startActivity(intent);
	}
}
