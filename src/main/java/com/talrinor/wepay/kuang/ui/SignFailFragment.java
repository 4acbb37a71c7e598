/*
 * Shows the signing-failure page. It reports the screen to AppEnvironment with the flow's
 * processType, then shows the server's signFailMessage or a built-in fallback text. Its button
 * returns to the previous fragment.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.fragment.BaseFragment;

public final class SignFailFragment extends BaseFragment {

	private TradeFlowData flowData = null;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.flowData = ((TradeFlowData) this.uiData);
		AppEnvironment.trackScreen(getString(R.string.wepay_bury_sign_fail),
				this.flowData.processType);
		View rootView = inflater.inflate(
				R.layout.wepay_fragment_signfail, container, false);

		TextView titleView = (TextView) rootView
				.findViewById(R.id.txt_content);

		// Requires processResult and its processResDto in the flow data; only the message itself
		// may be null, in which case the fixed text is used.
		if (this.flowData.processResult.processResDto.signFailMessage != null)
			titleView
					.setText(this.flowData.processResult.processResDto.signFailMessage);
		else
			titleView.setText("签约失败！ ");

		rootView.findViewById(R.id.btn_sure).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						SignFailFragment.this.activity.backToFragment();
					}
				});
		return rootView;
	}

}
