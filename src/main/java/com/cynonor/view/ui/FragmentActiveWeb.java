/*
 * Shows a web page in a WebView inside a fragment, with pull-to-refresh, a progress bar, and a
 * header title that switches to the page's own title once it arrives. onCreateView reads the
 * arguments set by newInstall and wires the views and WebView clients. onResume then calls
 * loadPager, so the page is loaded fresh each time the fragment resumes. loadPager adds a
 * timestamp parameter, wraps the address in a login redirect when the user is logged in, and
 * clears all cookies. Link taps are routed by shouldOverrideUrlLoading, and the page can call the
 * goods list screen through the "identify" JavaScript object.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.net.URLEncoder;

public class FragmentActiveWeb  extends BaseFragment{
	private LoadingDailog loadingDailog;
	private String url;

	private String imageUrl;
	private String title;

	private TextView content_v;
	private WebView webView;
	private TextView txtTitle;

	private View conatentView;
	private SwipeRefreshLayout swipe;
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This placeholder title lasts only until onCreateView, because getInitArguments
		// overwrites it from the arguments.
		title = "活动web页面";
	}
	/** 页面加载完成后清除历史记录*/
	private boolean IS_CLEAR_HISTORY = false;
	/**
	 * The bundle keys "weburl", "imageUrl" and "title" must match the keys that getInitArguments
	 * reads back.
	 */
	public static FragmentActiveWeb newInstall(String title, String weburl,
			String imageUrl) {
		FragmentActiveWeb fragment = new FragmentActiveWeb();
		Bundle bundle = new Bundle();
		bundle.putString("weburl", weburl);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("title", title);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Needs arguments to be set, as newInstall does, or getArguments returns null here. It runs on
	 * every onCreateView, so the fields always reflect the arguments.
	 */
	public void getInitArguments() {
		Bundle bundle = getArguments();
		url = bundle.getString("weburl");
		imageUrl = bundle.getString("imageUrl");
		title = bundle.getString("title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getInitArguments();
		// The inflated view is kept and reused when the view is created again, but the child views
		// below are looked up again each time.
		if (conatentView == null) {
			conatentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.active_web, null);
		}
		progressBar = (ProgressBar) conatentView.findViewById(R.id.progress);
		initHeader();

		// This changes the soft-input mode of the whole hosting activity's window, not just this
		// fragment.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		webView = (WebView) conatentView.findViewById(R.id.web_v);
		swipe = (SwipeRefreshLayout) conatentView.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner and the progress bar are hidden again in onPageFinished.
				webView.reload();
				progressBar.setVisibility(View.VISIBLE);

			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		// Pages reach JavaScriptInterface as the global object "identify". Only methods annotated
		// with @JavascriptInterface are callable from the page.
		webView.addJavascriptInterface(
				new JavaScriptInterface(), "identify");
		webView.setVerticalScrollBarEnabled(false);// 去除滚动条
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				swipe.setRefreshing(false);
				progressBar.setVisibility(View.GONE);
				// loadPager sets this flag, so only the first page finished after a fresh load
				// clears the back history; the flag is reset so later link taps keep their
				// history.
				if(IS_CLEAR_HISTORY){
					IS_CLEAR_HISTORY=false;
					webView.clearHistory();	
				}		
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String producturl = "http://m.store.example/product/productinfo/";
				String keywords = "http://m.store.example/login/userLogin?rdUrl=http://pro.store.example/phone";

				// The timestamp keeps each load distinct. With a timestamp of 12345, "a.html?x=1"
				// becomes "a.html?x=1&12345" and "a.html" becomes "a.html?12345".
				String urlItem = url;
				if (url.contains("?")) {
					urlItem = urlItem + "&" + System.currentTimeMillis();
				} else {
					urlItem = urlItem + "?" + System.currentTimeMillis();
				}
				// The match ignores case, and the code is the rest of the lowercased address after
				// the prefix. For example, the prefix followed by "AB12" passes "ab12".
				if (url.toLowerCase().startsWith(producturl)) {
					String code = url.toLowerCase().replace(producturl, "");
					GoToActivity.toGoodsDetail(getActivity(), code);
				} else if (url.contains(keywords)) {
					GoToActivity.toLogin(activity);
				} else {

					view.loadUrl(urlItem);
				}
				// Returning true stops the WebView from loading the tapped address itself. Only
				// the third branch loads anything, and it loads the timestamped copy.
				return true;

			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// This replaces the argument title that initHeader showed.
				txtTitle.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}


		});
	
		return conatentView;
	}
	
	/**
	 * With url "p.html" and a logged-in user, the timestamped "p.html?12345" is URL-encoded into
	 * the url parameter of the login address, and the cached customer id is passed as uid.
	 */
	private void loadPager() {
		String urlItem = url;
		if (url.contains("?")) {
			urlItem = urlItem + "&" + System.currentTimeMillis();
		} else {
			urlItem = urlItem + "?" + System.currentTimeMillis();
		}
		if(CacheLoginUtil.isLogin()){
			String loginUrl = "http://pro.store.example/action/applogin/LoginTurn.aspx?url=%s&uid=%s&type=login";
			// Encoding keeps the inner address's own ? and & inside the url parameter, so they
			// don't split the outer query.
			urlItem = String.format(loginUrl, URLEncoder.encode(urlItem),CacheLoginUtil.getCacheCustomerId());
		}
		IS_CLEAR_HISTORY=true;
        // The sync manager is created before CookieManager is used. Every cookie is then removed,
        // so each load starts with no stored cookies.
        CookieSyncManager.createInstance(getActivity());       
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.removeAllCookie();   
		webView.loadUrl(urlItem);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page reloads whenever the fragment resumes, including when the user returns from
		// another screen, so earlier navigation inside the page is lost.
		loadPager();
	}

	/**
	 * 初始化头部标题
	 */
	public void initHeader() {
		txtTitle = (TextView) conatentView.findViewById(R.id.title_txt);
		// Shows the argument title until onReceivedTitle replaces it.
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
	}
	public class JavaScriptInterface {
		@JavascriptInterface
		public void toWindowDetail(String typeId) {
			Intent intent = new Intent();
			// The same value is sent under both "BrandId" and "typeId".
			intent.putExtra("BrandId", typeId);
			intent.putExtra("typeId", typeId);
			intent.putExtra("TYPE", GoodsListActivity.TYPE_GOODS_LIST);
			intent.setClass(getActivity(), GoodsListActivity.class);
			startActivity(intent);
		}
	}
	
}
