/*
 * Builds a fresh WebView on each onCreateView and picks loadUrl or loadDataWithBaseURL from how
 * the content starts.
 */
package com.cynonor.view.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseFragment;

/**
 * Shows the "content" argument in a WebView: a page address is loaded, anything else (the
 * product's picture-and-text HTML) is shown as HTML.
 */
public class WebViewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "图文详情";
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_webview, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String content = getArguments().getString("content");
        // A missing or empty argument becomes an empty string, so the trim below cannot fail and a
        // blank HTML page is shown.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        String address = content.trim().toLowerCase();
        if (address.startsWith("http://") || address.startsWith("https://")) {
            webView.loadUrl(content.trim());
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        return webView;
    }
}
