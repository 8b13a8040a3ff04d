/*
 * Shows the registration terms by loading an HTML string resource into a WebView under a fixed
 * header whose back arrow closes the screen.
 */
package com.cynonor.view.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseActivity;

public class ProtocolActiviy extends BaseActivity{
	
	private WebView protocol;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    title = "注册条款";
	    setContentView(R.layout.protocol);
	    initHeader();
	    protocol = (WebView)findViewById(R.id.protocol);
	    String ps = getResources().getString(R.string.protocol);
	    protocol.getSettings().setDefaultTextEncodingName("utf-8");
	    // The charset in the MIME type and the UTF-8 default encoding are both set so that
	    // non-ASCII text decodes correctly. A null encoding argument means the data is not base64.
	    protocol.loadData(ps, "text/html;charset=UTF-8", null);
    }
	
	
    public void initHeader(){
		TextView titleTxt = (TextView) this.findViewById(R.id.title_txt);
		titleTxt.setText("注册条款");
		titleTxt.setVisibility(View.VISIBLE);
		
		ImageView backImv = (ImageView) this.findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		
		backImv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
