/*
 * Hosts a JavaScript-enabled WebView for a campaign page whose URL, share image and header title
 * come from the launching intent. Each full load goes through loadPager. It appends the current
 * time as an extra query item and, when a user is logged in, wraps the URL in a login-redirect URL
 * carrying the customer id; it also clears all cookies first. Tapped links are intercepted:
 * product links open goods details, the login link starts LoginActivity for a result that reloads
 * the page, the shake action opens ShakeActivity or login, and anything else loads in place.
 * IS_CLEAR_HISTORY makes the first finished page after each full load wipe the back history.
 */
package com.cynonor.view.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.share.ShareWindow;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.net.URLEncoder;

import org.xml.sax.XMLReader;

public class ActiveWebActivity extends BaseActivity {

	/**
	 * Request code for the login screen; onActivityResult does not check it and reloads for any
	 * result.
	 */
	public static int WEBREQUEST = 0x01;
	
	private String url;
	private String imageUrl;
	private WebView webView;
	private ProgressBar progressBar;
	private TextView content_v;
	private LoadingDailog loadingDailog;
	private TextView txtTitle;
	private SwipeRefreshLayout swipe;
	/**
	 * Set by loadPager and reset by the next onPageFinished, so history is cleared once per full
	 * load and the reloaded page has no back entries before it.
	 */
	private boolean IS_CLEAR_HISTORY = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "活动web页面";
		setContentView(R.layout.active_web);
		progressBar = (ProgressBar) this.findViewById(R.id.progress);
		// Runs after setContentView so the header views exist; the header title comes from the
		// title extra.
		initHeader();
		// The weburl extra is required, because loadPager calls contains on this field.
		url = this.getIntent().getStringExtra("weburl");
		imageUrl = this.getIntent().getStringExtra("imageUrl");
		this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		webView = (WebView) this.findViewById(R.id.web_v);
		swipe = (SwipeRefreshLayout) this.findViewById(R.id.swipe);
		// Pull-to-refresh reloads the current page as is, without a new timestamp or login
		// wrapping; onPageFinished stops the spinner.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 处理刷新请求
				webView.reload();
				progressBar.setVisibility(View.VISIBLE);
			}
		});
                    
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach JavaScriptInterface under the name identify, for example
		// identify.toWindowDetail(id).
		webView.addJavascriptInterface(new JavaScriptInterface(), "identify");
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs on every finished load, including refreshes, and hides both the refresh
				// spinner and the progress bar.
				swipe.setRefreshing(false);
				progressBar.setVisibility(View.GONE);
				if(IS_CLEAR_HISTORY){
					IS_CLEAR_HISTORY = false;
					webView.clearHistory();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String producturl = "http://m.store.example/product/productinfo/";
				String keywords="http://m.store.example/login/userLogin?rdUrl=http://pro.store.example/phone";
				String shake ="action=yaoyiyao";
				String urlItem = url;
				// The timestamp goes after & when a query exists and after ? otherwise: x?a=1
				// becomes x?a=1&<millis>, and x becomes x?<millis>.
				if(url.contains("?")){
					urlItem += "&"+System.currentTimeMillis();
				}else{
					urlItem += "?"+System.currentTimeMillis();
				}
				// Checks run in order: product prefix, then login link, then shake action. Only
				// the final branch loads the timestamped URL. The prefix test and the code both
				// use the lowercased URL, so the product prefix followed by AB12 gives code ab12.
				if(url.toLowerCase().startsWith(producturl)){
					String code=url.toLowerCase().replace(producturl, "");
					GoToActivity.toGoodsDetail(ActiveWebActivity.this, code);
				}else if (url.contains(keywords)) {
					Intent intent = new Intent();
					intent.setClass(ActiveWebActivity.this, LoginActivity.class);
					startActivityForResult(intent, WEBREQUEST);
				}else if(url.contains(shake)){
					// The shake screen opens only when a login is cached; otherwise the plain
					// login screen starts, and it is not started for a result.
					if(CacheLoginUtil.isLogin()){
					    Intent intent = new Intent(ActiveWebActivity.this,ShakeActivity.class);
					    startActivity(intent);
					}else{
						startActivity(new Intent(ActiveWebActivity.this,LoginActivity.class));
					}
				}else{
					view.loadUrl(urlItem);
				}
				
				// Returning true for every URL stops the WebView from loading it by itself, so
				// only the explicit loadUrl above loads anything.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page's own title replaces the title from the intent in the header.
				txtTitle.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		loadPager();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, including a cancel, triggers a full reload, which wraps the URL with the
		// customer id if the login succeeded.
		loadPager();
	}

	private void loadPager() {

		// Builds the timestamped URL the same way as the link handler, using the intent URL rather
		// than the current page.
		String urlItem = url;
		if(url.contains("?")){
			urlItem += "&"+System.currentTimeMillis();
		}else{
			urlItem += "?"+System.currentTimeMillis();
		}

		if(CacheLoginUtil.isLogin()){
			// The first %s takes the URL-encoded timestamped page URL and the second the cached
			// customer id, so the redirect target survives as one query value.
			String loginUrl = "http://pro.store.example/action/applogin/LoginTurn.aspx?url=%s&uid=%s&type=login";
			urlItem = String.format(loginUrl, URLEncoder.encode(urlItem), CacheLoginUtil.getCacheCustomerId());
		}

		// Set before loadUrl so that this load's onPageFinished clears the history.
		IS_CLEAR_HISTORY = true;
		// The sync manager is created before the cookie store is used, then every WebView cookie
		// is removed before the load.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		webView.loadUrl(urlItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 跳转到商品列表界面
	 */
	public void toWindowDetail(String typeId) {
		// The same typeId is sent as both the BrandId and typeId extras, with TYPE set to the
		// goods-list mode.
		Intent intent = new Intent();
		intent.putExtra("BrandId", typeId);
		intent.putExtra("typeId", typeId);
		intent.putExtra("TYPE", GoodsListActivity.TYPE_GOODS_LIST);
		intent.setClass(this, GoodsListActivity.class);
		startActivity(intent);
	}

	
	private void setViewTitle(String title){
	}
	
	/**
	 * 头部栏
	 */
	public void initHeader(){
		txtTitle = (TextView) this.findViewById(R.id.title_txt);
		String title = getIntent().getStringExtra("title");
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		ImageView backImv = (ImageView) this.findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.findViewById(R.id.share_button_imv).setVisibility(View.VISIBLE);
		findViewById(R.id.share_button_imv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareWindow shareWindow = ShareWindow.install(ActiveWebActivity.this, v.getRootView())
						.setTargUrl(url)
						.setImageUrl(imageUrl);
				shareWindow.show();
			}
		});
	}


	/**
	 * Html tag handler for mxgsa tags, matched case-insensitively. The opening tag records the
	 * output length as the start, the closing tag records the end, and the text between is marked
	 * with a clickable span.
	 */
	public class MxgsaTagHandler implements Html.TagHandler {
		private final Context mContext;
		private int sIndex = 0;
		private int eIndex = 0;

		/**
		 * 构造函数。
		 * @param context - 用于跳转的上下文。
		 */
		public MxgsaTagHandler(final Context context) {
			// Kept to start MainActivity when the span is clicked.
			mContext = context;
		}

		@Override
		public void handleTag(final boolean opening, final String tag,
				final Editable output, final XMLReader xmlReader) {
			if (tag.toLowerCase().equals("mxgsa")) {
				if (opening) {
					//开始标签 。
					sIndex = output.length();
				} else {
					//关闭标签。
					eIndex = output.length();

					//点击事件
					output.setSpan(new MxgsaSpan(), sIndex, eIndex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		/**
		 * 自定义类，点击跳转到主界面。
		 */
		private class MxgsaSpan extends ClickableSpan implements View.OnClickListener {
			/**
			 * A click on the spanned text starts MainActivity from the handler's stored context.
			 */
			@Override
			public void onClick(final View widget) {
				//intent方式
				Intent intent = new Intent(mContext, MainActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * 用于WebView中的JS调用Java
	 */
	public class JavaScriptInterface {

		/**
		 * 跳转到商品列表界面
		 */
		@JavascriptInterface
		public void toWindowDetail(String typeId) {
			// Page scripts call this as identify.toWindowDetail. It sends the same extras as the
			// activity's own toWindowDetail; only methods annotated with JavascriptInterface are
			// visible to the page.
			Intent intent = new Intent();
			intent.putExtra("BrandId", typeId);
			intent.putExtra("typeId", typeId);
			intent.putExtra("TYPE", GoodsListActivity.TYPE_GOODS_LIST);
			intent.setClass(ActiveWebActivity.this, GoodsListActivity.class);
			startActivity(intent);
		}
	}


}
