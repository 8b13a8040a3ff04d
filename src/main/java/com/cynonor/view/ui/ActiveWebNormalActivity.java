/*
 * Hosts a JavaScript-enabled WebView for a campaign page. It does no login wrapping and no cookie
 * clearing: the intent URL gets a timestamp query item and is loaded once. Tapped links are
 * URL-decoded and checked. A phone_share link is parsed for allcount and hascount and opens a
 * red-envelope share sheet. A link with action=Login opens the login screen, and other links load
 * in place. The header shows the intent title and falls back to the page title when that is empty.
 * The back arrow steps back through web history before closing the activity.
 */
package com.cynonor.view.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.share.ShareWindow;
import com.cynonor.view.ui.base.BaseActivity;

import java.net.URLDecoder;

import org.xml.sax.XMLReader;

public class ActiveWebNormalActivity extends BaseActivity {

	/**
	 * Holds the title extra after initHeader and decides whether page titles may replace the
	 * header text.
	 */
	private String title;
	private String url;
	private String imageUrl;
	private WebView webView;
	private ProgressBar progressBar;
	private TextView content_v;
	private TextView txtTitle;
	private SwipeRefreshLayout swipe;
	
	// 分享红包参数
	private String hascount;
	private String allcount;
	/**
	 * The whole decoded share link; it becomes the share target URL.
	 */
	private String tagUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwritten straight away by initHeader with the title extra, which may be null or
		// empty.
		title = "活动web页面";
		setContentView(R.layout.active_web);
		progressBar = (ProgressBar) this.findViewById(R.id.progress);
		initHeader();
		// The weburl extra is required, because the load step below calls contains on it.
		url = this.getIntent().getStringExtra("weburl");
		imageUrl = this.getIntent().getStringExtra("imageUrl");
		this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		webView = (WebView) this.findViewById(R.id.web_v);
		swipe = (SwipeRefreshLayout) this.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 处理刷新请求
				webView.reload();
				progressBar.setVisibility(View.VISIBLE);
			}
		});
                    
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach JavaScriptInterface under the name identify.
		webView.addJavascriptInterface(new JavaScriptInterface(), "identify");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				swipe.setRefreshing(false);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matching runs on the decoded URL. For a decoded
				// …?a=1&type=phone_share&allcount=3&hascount=0, allcount becomes "3", hascount
				// becomes "0" and tagUrl becomes the whole decoded URL. Splitting at the first ?
				// only keeps any later ? in the query.
				String share = "&type=phone_share";
				// Any link containing action= enters this branch. Only the value Login, compared
				// case-insensitively, opens the login screen. Other actions load the original
				// undecoded URL.
				String login = "action=";
				String decodeUrl = URLDecoder.decode(url);
				
				// 分享红包
				if(decodeUrl.contains(share)) {
					
					tagUrl = decodeUrl;
					String[] tmp = decodeUrl.split("\\?", 2);
					// Without a ? nothing is parsed or shown, and the link is still reported as
					// handled.
					if(tmp.length == 2) {
						String[] value = tmp[1].split("&");
						for(String val : value) {
							String[] v =  val.split("=", 2);
							if("allcount".equals(v[0])) {
								allcount = v[1];
							}else if("hascount".equals(v[0])) {
								hascount = v[1];
							}
						}
						share(view);
					}
				}else if(decodeUrl.contains(login)) {
					String[] tmp = decodeUrl.split("\\?", 2);
					// Without a ? this branch loads nothing.
					if(tmp.length == 2) {
						String[] value = tmp[1].split("&");
						for(String val : value) {
							String[] v =  val.split("=", 2);
							if("action".equals(v[0])) {
								String action = v[1];
								// 登录
								if("Login".equalsIgnoreCase(action)) {
									GoToActivity.toLogin(ActiveWebNormalActivity.this);
									return true;
								}
							}
						}
						// Loads the original URL unchanged: it is not decoded and gets no
						// timestamp.
						view.loadUrl(url);
					}
				}else {
					view.loadUrl(url);
				}
				
				// Returning true means the WebView never loads a link by itself; only the explicit
				// loadUrl calls do.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Checks the outer title field, which holds the intent value, not the page title
				// parameter. Page titles are shown only when the intent gave no title.
				if(TextUtils.isEmpty(ActiveWebNormalActivity.this.title)) {
					setTitle(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		
		String urlItem = url;
		// x?a=1 becomes x?a=1&<millis>, and x becomes x?<millis>.
		if(url.contains("?")){
			urlItem += "&"+System.currentTimeMillis();
		}else{
			urlItem += "?"+System.currentTimeMillis();
		}
		webView.loadUrl(urlItem);
	}

	/**
	 * 跳转到商品列表界面
	 */
	public void toWindowDetail(String typeId) {
		Intent intent = new Intent();
		intent.putExtra("BrandId", typeId);
		intent.putExtra("typeId", typeId);
		intent.putExtra("TYPE", GoodsListActivity.TYPE_GOODS_LIST);
		intent.setClass(this, GoodsListActivity.class);
		startActivity(intent);
	}

    /**
     * Overloads Activity.setTitle(CharSequence), so String arguments land here. The header view is
     * looked up on first use because initHeader calls this before any other lookup.
     */
    public void setTitle(String title) {
    	if(txtTitle == null) {
    		txtTitle = (TextView) this.findViewById(R.id.title_txt);
    	}
    	txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
    }
	
	/**
	 * 头部栏
	 */
	public void initHeader(){
		title = getIntent().getStringExtra("title");
		setTitle(title);
		ImageView backImv = (ImageView) this.findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back through the WebView's own history first and closes the screen only
				// when there is nothing to go back to.
				if(webView.canGoBack()) {
					webView.goBack();
				}else {
					finish();
				}
			}
		});

		// The header share button is hidden here; sharing happens only through share links.
		this.findViewById(R.id.share_button_imv).setVisibility(View.GONE);
		findViewById(R.id.share_button_imv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * If hascount is exactly "0", the first message is used. Any other value, including null,
	 * selects the second. The target URL comes from tagUrl, and three share channels are added.
	 */
	public void share(View v) {
		String content = "您的好友抢了" + allcount + "个红包，你与他只差一步！趁它还没走远，速抢！";
		if(!"0".equals(hascount)) {
			content = "您的好友抢了" + allcount + "个红包，需要你来解禁，只差一个叻！求各路大侠帮忙抢！";
		}
		ShareWindow shareWindow = ShareWindow.install(ActiveWebNormalActivity.this, v.getRootView())
				.setTitle("【优品商城周年庆】红包来啦！")
				.setContent(content)
				.setTargUrl(tagUrl)
				.setImage(getResources().getDrawable(R.drawable.icon_hongbao));
		
		shareWindow.addShareView("QQ")
				.addShareView("weixin")
				.addShareView("wxcircle");
		shareWindow.show();
	}


	/**
	 * Html tag handler for mxgsa tags. It records the start offset at the opening tag and, at the
	 * closing tag, puts a clickable span that opens MainActivity over the text between.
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
			// Page scripts call this as identify.toWindowDetail. The same typeId is sent as both
			// the BrandId and typeId extras.
			Intent intent = new Intent();
			intent.putExtra("BrandId", typeId);
			intent.putExtra("typeId", typeId);
			intent.putExtra("TYPE", GoodsListActivity.TYPE_GOODS_LIST);
			intent.setClass(ActiveWebNormalActivity.this, GoodsListActivity.class);
			startActivity(intent);
		}
	}


}
