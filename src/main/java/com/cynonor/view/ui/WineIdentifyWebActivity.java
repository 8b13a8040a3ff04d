/*
 * Displays the page at the url of an IdentityWebFriend passed in the intent, in a WebView with
 * JavaScript on and a Java object exposed to the page as "identify". Navigation inside the page is
 * intercepted: the WebView never follows a link, and a "typeid" query value opens
 * ProductListActivity and finishes this screen, while a script call to identify.toWindowDetail
 * opens GoodsListActivity. The file also holds HTML rendering helpers: an ImageGetter that loads
 * drawables by resource id and scales them to the screen width, and a tag handler that turns text
 * inside a custom mxgsa tag into a link to MainActivity.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.bean.IdentityWebFriend;

import org.xml.sax.XMLReader;

public class WineIdentifyWebActivity extends Activity {

	private TextView content_v;
	private WebView webView;
	private IdentityWebFriend identityWebFriend;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wine_identify_detail_web);

		initHeader();
		Intent intent = getIntent();
		identityWebFriend = (IdentityWebFriend) intent.getSerializableExtra(IdentityWebFriend.class.getName());

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		webView = (WebView) findViewById(R.id.web_v);
		webView.getSettings().setJavaScriptEnabled(true);
		// Only methods annotated with @JavascriptInterface are callable from the page's scripts,
		// under the name "identify".
		webView.addJavascriptInterface(new JavaScriptInterface(), "identify");
		webView.setWebViewClient(new WebViewClient() {
			// Links are never followed; a "typeid" query parameter opens the product list instead
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String[] urls = url.split("\\?");
				String paramters = urls[urls.length - 1];
				for (String p : paramters.split("&")) {
					// A limit of 2 keeps any further "=" inside the value.
					String[] prs = p.split("=", 2);
					if (prs[0].equals("typeid")) {
						toWindowDetail(prs[1]);
					}
				}
				// Returning true tells the WebView the URL is handled, so it does not load it.
				return true;
			}
		});
		
		 webView.loadUrl(identityWebFriend.url);

	}

	/**
	 * Called from page scripts as identify.toWindowDetail(id); the same id goes under both
	 * "BrandId" and "typeId", together with the TYPE flag GoodsListActivity expects for a goods
	 * list.
	 */
	public class JavaScriptInterface {
		@JavascriptInterface
		public void toWindowDetail(String typeId) {
			Intent intent = new Intent();
			intent.putExtra("BrandId", typeId);
			intent.putExtra("typeId", typeId);
			intent.putExtra("TYPE", GoodsListActivity.TYPE_GOODS_LIST);
			intent.setClass(WineIdentifyWebActivity.this, GoodsListActivity.class);
			startActivity(intent);

		}
	}

	/**
	 * Used by the URL interceptor; it passes the id under "brandId" and finishes this activity, so
	 * going back skips this page.
	 */
	public void toWindowDetail(String typeId) {

		Intent intent = new Intent();
		intent.putExtra("brandId", typeId);
		intent.setClass(WineIdentifyWebActivity.this, ProductListActivity.class);
		startActivity(intent);
		this.finish();

	}

	private final void showContent() {
		String content = identityWebFriend.getContent();
		if (identityWebFriend.imgs != null && identityWebFriend.imgs.length > 0) {
			// The img src holds a drawable resource id as decimal text, which the ImageGetter
			// parses back with Integer.valueOf.
			String imgHtml = "<br><img src=\"%d\"/><br>";
			for (int img : identityWebFriend.imgs) {
				imgHtml = String.format(imgHtml, img);
				content += imgHtml;
			}
		}

		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				DisplayMetrics dm = new DisplayMetrics();
				Drawable img = getResources().getDrawable(Integer.valueOf(source).intValue());
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Worked example: a 1080-pixel screen gives width 1070, so a 2000x1000 image
				// becomes 1070 wide and 1000*1070/2000 = 535 high; multiplying before dividing
				// keeps integer precision.
				int width = dm.widthPixels - 10;
				int imgwidth = img.getIntrinsicWidth();
				int imgheight = img.getIntrinsicHeight();
				// scale down to the screen width, keeping the aspect ratio
				if (imgwidth > width) {
					imgheight = imgheight * width / imgwidth;
					imgwidth = width;
				}
				img.setBounds(0, 0, imgwidth, imgheight);
				return img;
			}

		};
		Spanned spanned = Html.fromHtml(content, imgGetter, new MxgsaTagHandler(this));
		content_v.setText(spanned);
	}

	public void initHeader() {
		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText(R.string.wine_identify);
		title.setVisibility(View.VISIBLE);
		ImageView backImv = (ImageView) findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * sIndex records the output length at an opening mxgsa tag and eIndex at the closing one, so
	 * the span covers exactly the text between them; nested mxgsa tags are not tracked, since a
	 * second opening overwrites sIndex.
	 */
	public class MxgsaTagHandler implements Html.TagHandler {

		private int sIndex = 0;
		private int eIndex = 0;
		private final Context mContext;

		public MxgsaTagHandler(Context context) {
			mContext = context;
		}

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
			// Tag names are compared case-insensitively; any other tag is left unhandled.
			if (tag.toLowerCase().equals("mxgsa")) {
				if (opening) {
					sIndex = output.length();
				} else {
					eIndex = output.length();

					// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
					// clickable span.
					output.setSpan(new MxgsaSpan(), sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		private class MxgsaSpan extends ClickableSpan implements android.view.View.OnClickListener {
			@Override
			public void onClick(View widget) {
				mContext.startActivity(new Intent(mContext, MainActivity.class));
			}
		}
	}

}
