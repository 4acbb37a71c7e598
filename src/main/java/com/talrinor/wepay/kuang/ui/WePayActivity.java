/*
 * Hosts the payment flow. createUIData makes the shared TradeFlowData. On first creation only,
 * onCreate reads tradeInfo from the intent extras and runs WePayStartTask. Tapping the logo fades
 * a splash image in and then out. Back is handled by the top fragment: the pay-result screen
 * closes only after payment or set-password success, the password screens close directly, and
 * other screens ask first. finish always returns RESULT_CANCELED with a non-null trade result in
 * the "payResult" extra.
 */
package com.talrinor.wepay.kuang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talrinor.maframe.UIData;
import com.talrinor.wepay.R;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.TradeResultInfo;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.fragment.BaseActivity;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.widget.dialog.ConfirmDialog;

public class WePayActivity extends BaseActivity {
	private ImageView logoView = null;
	private ImageView splashView = null;
	TradeFlowData data = null;

	private View.OnClickListener logoClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			splashView.setVisibility(View.VISIBLE);
			Animation myAlpha = AnimationUtils.loadAnimation(WePayActivity.this, R.anim.wepay_fade_in);
			myAlpha.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// After the fade-in ends, fade-out runs with fillAfter so the image keeps its
					// final alpha, and the view is then set to GONE.
					Animation anim = AnimationUtils.loadAnimation(WePayActivity.this, R.anim.wepay_fade_out);
					anim.setFillAfter(true);
					splashView.startAnimation(anim);
					splashView.setVisibility(View.GONE);
				}
			});
			splashView.startAnimation(myAlpha);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppEnvironment.initEnvironment(getApplication());
		
		// The cast relies on createUIData returning a TradeFlowData.
		data = (TradeFlowData) mUIData;
		setContentView(R.layout.wepay_activity_wepay);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen height is stored globally in AppEnvironment for use elsewhere.
		AppEnvironment.screenHeight = dm.heightPixels;
		logoView = (ImageView) findViewById(R.id.img_wepay_logo);
		logoView.setOnClickListener(logoClickListener);
		splashView = (ImageView) findViewById(R.id.img_splash);
		AppEnvironment.trackNewSession(getString(R.string.wepay_bury_start));

		// On recreation from saved state, the extras are not read again and the start task is not
		// restarted.
		if(savedInstanceState == null){
			Bundle extras = getIntent().getExtras();
			if(extras!=null) {
			  data.tradeInfo = (TradeInfo) extras.getSerializable("tradeInfo");
			}
			new WePayStartTask(this).execute();
		}
	}

	@Override
	protected final UIData createUIData() {
		return new TradeFlowData();
	}

	@Override
	public void onBackPressed() {
		if (isTopFragment(PayResultFragment.class.getName())) {
			// On the result screen, back closes only after payment or set-password success;
			// otherwise it is ignored.
			if (ProcessCodeChecker.isPaySuccess(data.payResult.processResDto.processCode)
					|| ProcessCodeChecker.isSetPwdSuccess(data.payResult.processResDto.processCode)) {
				finish();
			}
			return;
		}

		if (isTopFragment(ConfirmPayPwdFragment.class.getName()) || isTopFragment(SetPayPwdFragment.class.getName())) {
			finish();
			return;
		}

		ConfirmDialog dialog = new ConfirmDialog(this).setOkListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				WePayActivity.this.finish();
			}
		}).setCancelListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		dialog.setMessage(getString(R.string.wepay_dialog_quite));
		dialog.show();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Puts an empty TradeResultInfo in place of a missing result, so the caller always gets a
		// non-null "payResult" extra.
		if (data.tradeResult == null) {
			data.tradeResult = new TradeResultInfo();
		}
		intent.putExtra("payResult", data.tradeResult);
		// The code is RESULT_CANCELED even after success, so callers must read the outcome from
		// the extra.
		setResult(RESULT_CANCELED, intent);
		super.finish();
	}
}
