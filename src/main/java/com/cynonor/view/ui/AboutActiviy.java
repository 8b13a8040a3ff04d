/*
 * Shows a static about screen: it inflates the layout, sets up a header with a fixed title and a
 * back arrow that closes the activity, then fills the version label from the application context's
 * version name.
 */
package com.cynonor.view.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseActivity;

/**
 * 关于
 */
public class AboutActiviy extends BaseActivity {
	
	private TextView version_no;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Assigns a field inherited from the base class; the visible header text is set separately
		// by initHeader.
		title = "关于";
		initHeader();
		
		version_no = (TextView) this.findViewById(R.id.version_no);
		// A version name of 1.2 is shown as 版本号：V1.2.
		version_no.setText("版本号：V"+appContext.getAppVersionName());
	}
	
	
	public void initHeader () {
		TextView titleTxt = (TextView) this.findViewById(R.id.title_txt);
		titleTxt.setText("关于我们");
		titleTxt.setVisibility(View.VISIBLE);
		
		ImageView backImv = (ImageView) this.findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		
		backImv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
