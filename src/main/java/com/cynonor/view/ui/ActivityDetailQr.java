/*
 * Shows a product's QR page. It reads a serialized GoodsDetail from the intent, shows its first
 * image and product name, and encodes its mobile page URL into a QR bitmap through QrUtil. The
 * share button passes that same URL and bitmap to ShareWindow. If encoding throws WriterException,
 * qrBitmap stays null and the QR image view is left empty.
 */
package com.cynonor.view.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.R;
import com.cynonor.view.bean.GoodsDetail;
import com.cynonor.view.qr.QrUtil;
import com.cynonor.view.share.ShareWindow;
import com.cynonor.view.ui.base.BaseActivity;
import com.google.zxing.WriterException;

import java.util.List;

public class ActivityDetailQr extends BaseActivity {
	
	private GoodsDetail goodsDetail;
	private NetworkImageView goods_imv;
	private TextView pr_title_txt;
	private ImageView imv_qr;
	private Bitmap qrBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_qr);
		initHeader();
		// The goodsDetail extra is required, because every following step calls methods on it.
		goodsDetail = (GoodsDetail) getIntent().getSerializableExtra("goodsDetail");
		
		imv_qr = (ImageView) findViewById(R.id.imv_qr); 
		goods_imv = (NetworkImageView) findViewById(R.id.goods_imv);
		pr_title_txt = (TextView) findViewById(R.id.pr_title_txt);
		List<String> imglist = goodsDetail.getImgList();
		// Only the first image is shown; a null or empty list leaves the image view unset.
		if(imglist != null && imglist.size()>0){
			goods_imv.setImageUrl(imglist.get(0),appContext.getImageLoader());
		}
		pr_title_txt.setText(goodsDetail.getProductName());
		try {
			// The same bitmap is kept in a field so that share can attach it.
			qrBitmap = QrUtil.Create2DCode(goodsDetail.getProductWapUrl());
			imv_qr.setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share(v);
			}
		});
	}
	
	private void share(View v) {
		ShareWindow shareWindow = ShareWindow.install(this, v.getRootView())
				.setTargUrl(goodsDetail.getProductWapUrl())
				.setImage(qrBitmap);
		shareWindow.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the bitmap reference once the activity is destroyed.
		qrBitmap = null;
	}
	
	public void initHeader() {
		TextView titleTxt = (TextView) this.findViewById(R.id.title_txt);
		titleTxt.setText("产品二维码");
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
