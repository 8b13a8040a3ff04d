/*
 * Shows the Alipay login page in a WebView. Once navigation reaches the return URL, it hands the
 * user id, real name and success flag back to the calling Activity as RESULT_OK extras and closes.
 * Every other URL is loaded into the same view.
 */
package com.cynonor.view.threeApi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseActivity;

public class AliplayWebView extends BaseActivity {

	private static final String TAG = AliplayWebView.class.getSimpleName();

	private AliplayApi aliplayApi;

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aliplay_view);

		aliplayApi = new AliplayApi();

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		final String url = aliplayApi.makeUrl();
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.d(TAG, "shouldOverrideUrlLoading:" + url);

				// The callback URL is passed to the getters, which parse it on first use. Other
				// URLs are loaded here and reported as handled by returning true.
				if (aliplayApi.isReturnUrl(url)) {
					Intent intent = new Intent();
					intent.putExtra("userid", aliplayApi.getUserId(url));
					intent.putExtra("realname", aliplayApi.getRealName(url));
					intent.putExtra("isSuccess", aliplayApi.getIsSuccess(url));
					setResult(RESULT_OK, intent);
					AliplayWebView.this.finish();
				} else {
					webView.loadUrl(url);
					return true;
				}
				return false;
			}
		});

		initHeader();
	}

	public void initHeader() {
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("支付宝登录");
		title_txt.setVisibility(View.VISIBLE);

		ImageView back_imv = (ImageView) findViewById(R.id.back_imv);
		back_imv.setVisibility(View.VISIBLE);
		// Back closes without calling setResult, so the caller receives the default canceled
		// result.
		back_imv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.stopLoading();
				AliplayWebView.this.finish();
			}
		});

	}

}
