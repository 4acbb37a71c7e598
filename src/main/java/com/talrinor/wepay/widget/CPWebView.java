/*
 * Hosts a WebView with a progress bar and an error view that replaces the page when the page's own
 * URL failed to load; tapping the error view reloads. The WebViewClient sends link navigations
 * through shouldOverrideUrlLoading, which passes tel: links to the dialer and loads other links
 * itself, and it records the failing URL so onPageFinished can choose between the page and the
 * error view. The chrome client drives the progress bar, and an optional LoadingState has its
 * loading flag set when a page starts and cleared when it finishes. The settings turn JavaScript
 * on, turn off saving of form data and passwords, and bypass the cache.
 */
package com.talrinor.wepay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talrinor.wepay.R;

/**
 * Html内容加载的webview
 */
public class CPWebView extends FrameLayout {

    private WebView webView;
    private ProgressBar progressBar;
    private View errorView;

    private LoadingState loadingListener = null;

    /**
     * errorUrl holds the URL of the last failed load until the next load starts.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        private String errorUrl = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // An empty URL is neither dialed nor loaded, but true is still returned, so the
            // WebView does not load it either.
            if (!TextUtils.isEmpty(url)) {
                // For "tel:123" each "tel:" is removed and dial adds one back, giving the dial URI
                // "tel:123".
                if (url.startsWith("tel:"))
                    dial(getContext(), url.replaceAll("tel:", ""));
                else
                    webView.loadUrl(url);
            }
            errorUrl = null;
            // Returning true tells the WebView that this method handled the URL, which is why
            // other URLs are loaded explicitly above.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failing URL is kept until the next page start or link override, so
            // onPageFinished can tell whether the URL it finishes is the one that failed.
            this.errorUrl = failingUrl;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // A new load, a reload from the error view included, starts with no error.
            errorUrl = null;
            if (loadingListener != null)
                loadingListener.loading = true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if (loadingListener != null)
                loadingListener.loading = false;

            // With no error the page is shown; with an error for this URL the error view is shown;
            // with an error recorded for a different URL the views stay as they are.
            if (this.errorUrl == null) {
                setErrorVisible(false);
                super.onPageFinished(webView, url);

            } else if (this.errorUrl.equals(url)) {
                setErrorVisible(true);
                super.onPageFinished(webView, url);

            } else
                super.onPageFinished(webView, url);
        }

        private void setErrorVisible(boolean visible) {
            if (visible) {
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            //证书校验失败时取消加载
            sslErrorHandler.cancel();
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {

            progressBar.setProgress(newProgress);
            // At 100 the load is complete and the bar hides; any lower value shows it again, so
            // each new load brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(webView, newProgress);
        }

    };

    /**
     * 拨打电话
     *
     * @param context context
     * @param number  phone
     */
    public static void dial(Context context, String number) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // The number is put back after "tel:" and sent with ACTION_DIAL, which opens the dialer
        // with the number filled in instead of placing the call.
        intent.setData(Uri.parse("tel:" + number));
        context.startActivity(intent);
    }


    public CPWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public CPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CPWebView(Context context) {
        super(context);
        initViews(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.wepay_progressweb_view, this, true);
        this.webView = ((WebView) rootView.findViewById(R.id.web_internal));
        this.progressBar = ((ProgressBar) rootView.findViewById(R.id.progressbar_internal));
        this.errorView = rootView.findViewById(R.id.webview_errorview);
        this.errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the current URL; onPageStarted then clears the recorded error, and if
                // the load succeeds the next finish shows the page again.
                webView.reload();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(false);
        settings.setJavaScriptEnabled(true);
        settings.setLightTouchEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    public WebView getWebView() {
        return this.webView;
    }

    // 加载指定url
    public final void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setLoadingListener(LoadingState loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Subclasses carry a loading flag that the client sets to true in onPageStarted and to false
     * in onPageFinished.
     */
    public static abstract class LoadingState {
        boolean loading;
    }
}
