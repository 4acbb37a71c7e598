/*
 * Shows a page in a CPWebView under an action bar that carries the given title. The URL, title and
 * rotate flag come from the constructor and are saved to and restored from the instance-state
 * bundle. The page loads from onViewStateRestored through a delayed post. Back uses
 * backRotateFragment(false) when rotate is set, and backToFragment otherwise.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrinor.wepay.R;
import com.talrinor.wepay.util.TextFormatter;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.CPWebView;

public final class WebViewFragment extends BaseFragment {

	private CPActionBar actionBar = null;
	private CPWebView webView;
	private String url = null;
	private SpannableString title = null;
	private boolean rotate = false;

	/**
	 * Leaves url and title null, so nothing loads unless saved state supplies them.
	 */
	public WebViewFragment() {
	}

	public WebViewFragment(String title, String url) {
		this.title = new SpannableString(title);
		this.url = url;
		this.rotate = false;
	}

	public WebViewFragment(SpannableString title, String url,
			boolean rotate) {
		this.title = title;
		this.url = url;
		this.rotate = rotate;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.wepay_fragment_web, container, false);
		this.actionBar = ((CPActionBar) rootView.findViewById(R.id.bar_title));
		this.actionBar.setBackClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (WebViewFragment.this.rotate) {
					WebViewFragment.this.activity.backRotateFragment(false);
				} else {
					WebViewFragment.this.activity.backToFragment();
				}
			}
		});
		this.webView = ((CPWebView) rootView.findViewById(R.id.webview));
		return rootView;
	}

	@Override
	public final void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// When the fragment is recreated from saved state, the bundle values replace those from
		// the constructor.
		if (savedInstanceState != null) {
			this.url = savedInstanceState.getString("url");
			this.title = TextFormatter.format(savedInstanceState.getString("title"));
			// The key must match the one written in onSaveInstanceState.
			this.rotate = savedInstanceState.getBoolean("ratate");
		}
		if (this.title != null) {
			this.actionBar.setTitleText(this.title);
		}
		if (this.url != null) {
			// The load runs on the web view's message queue after 200 ms rather than inside this
			// callback.
			this.webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					WebViewFragment.this.webView.loadUrl(WebViewFragment.this.url);
				}
			}, 200L);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putString("url", this.url);
		// The title is stored as plain text, so spans are dropped; restoring rebuilds it with
		// TextFormatter.format.
		outState.putString("title", this.title.toString());
		outState.putBoolean("ratate", this.rotate);
		super.onSaveInstanceState(outState);
	}

}
