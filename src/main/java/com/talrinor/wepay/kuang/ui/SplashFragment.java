/*
 * Shows the splash layout while hiding the activity's own logo view. The logo is looked up in
 * onCreateView, hidden on each resume and shown again when the fragment is destroyed.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.fragment.BaseFragment;

public final class SplashFragment extends BaseFragment {

	private ImageView logoView = null;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.logoView = ((ImageView) this.activity
				.findViewById(R.id.img_wepay_logo));
		return inflater.inflate(R.layout.wepay_fragment_splash,
				container, false);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// logoView is null when the activity has no view with that id, and then both toggles are
		// skipped.
		if (this.logoView != null)
			this.logoView.setVisibility(View.GONE);
	}

	@Override
	public final void onDestroy() {
		if (this.logoView != null)
			this.logoView.setVisibility(View.VISIBLE);
		super.onDestroy();
	}
}
