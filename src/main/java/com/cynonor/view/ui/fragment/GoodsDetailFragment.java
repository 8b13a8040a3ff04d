/*
 * Builds the product tab of the goods detail screen from a GoodsDetail and a product code taken
 * from the arguments. It fills in the name, alias, special-offer label, codes, member and market
 * prices with a discount, a banner, comments, recommendations and promotions. The host must be a
 * GoodsDetailActivity: the comment layout and the recommendation pager are handed to its
 * spv_content, and the ll_topf header calls back into it. The banner starts scrolling in onResume
 * and is paused in onPause.
 */
package com.cynonor.view.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brisarex.common.NumMath;

import com.cynonor.view.R;
import com.cynonor.view.bean.GoodsDetail;
import com.cynonor.view.ui.GoodsDetailActivity;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.view.GoodsDetailCommentView;
import com.cynonor.view.ui.view.PromotionView;
import com.cynonor.view.ui.view.RecommentView;
import com.cynonor.view.ui.weget.ScrollImageView;

/**
 * 商品详情页面【商品】
 *
 */
public class GoodsDetailFragment extends BaseFragment implements View.OnClickListener
{
	private GoodsDetailActivity activity;
	private TextView txtProductName, txtAnotherName, txtCode;
	private TextView txtPrice, txtSaleprice, txtDiscount,txt_isTeJia;
	private ScrollImageView svBanner;
	private  PromotionView promotionView;
	private  RecommentView recommentView;
	private  GoodsDetailCommentView viewComment;
	private GoodsDetail productInfo;
	private  LinearLayout  ll_goods_detail_content;
	private String code;
	private LinearLayout view;
	/**
	 * 商品详情页面实例化
	 */
	public static GoodsDetailFragment newInstance(GoodsDetail productInfo,String code) {
		final GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
		final Bundle args = new Bundle();
		args.putSerializable("productInfo", productInfo);
		args.putString("code",code);
		goodsDetailFragment.setArguments(args);
		return goodsDetailFragment;
	}

	/**
	 * 获取商品详情
	 */
	private GoodsDetail getProductInfo() {
		// Needs the arguments set by newInstance, otherwise args is null. It also fills the code
		// field as a side effect.
		final Bundle args = getArguments();
		productInfo = (GoodsDetail) args.getSerializable("productInfo");
		code=args.getString("code");

		return productInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		activity = (GoodsDetailActivity) getActivity();
		// Must run before any use of productInfo or code below.
		getProductInfo();
		view = (LinearLayout) inflater.inflate(R.layout.fragment_goods_detail_content, null);
		txtProductName = (TextView) view.findViewById(R.id.txt_product_name);
		txtAnotherName = (TextView) view.findViewById(R.id.txt_AnotherName);
		txtCode = (TextView) view.findViewById(R.id.txt_code);
		txtPrice = (TextView) view.findViewById(R.id.txt_price);
		txtSaleprice = (TextView) view.findViewById(R.id.txt_saleprice);
		txtDiscount = (TextView) view.findViewById(R.id.txt_discount);
		txt_isTeJia = (TextView)view.findViewById(R.id.txt_isTeJia);


		txtProductName.setText(productInfo.getProductName());
		if (TextUtils.isEmpty(productInfo.getAnotherName()))
			txtAnotherName.setVisibility(View.GONE);
		else
			txtAnotherName.setText(productInfo.getAnotherName());

		// The label shows only when getTejia() is 1; any other value hides it.
		if(productInfo.getTejia()==1){
			txt_isTeJia.setVisibility(View.VISIBLE);
		}else{
			txt_isTeJia.setVisibility(View.GONE);
		}
		// 商品货号
		txtCode.setText(productInfo.getProductCode());
		// 会员价
		txtPrice.setText(productInfo.getProductVipPrice());
		// 市场价
		txtSaleprice.setText(productInfo.getProductSalePrice());
		// 画出删除线
		txtSaleprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// 折扣
		txtDiscount.setText(NumMath.discount(productInfo.getProductVipPrice(),productInfo.getProductSalePrice()) + "折");

		// Banner
		svBanner = (ScrollImageView) view.findViewById(R.id.sv_banner);
		// The 640 x 260 size matches the default_640_260 placeholder passed below.
		svBanner.setActivity(activity, 640, 260);
		svBanner.addImageView(productInfo.getImgList(), null,
				R.drawable.default_640_260, null);

		ll_goods_detail_content= (LinearLayout) view.findViewById(R.id.ll_goods_detail_content);
		// 产品评论
		viewComment = (GoodsDetailCommentView) view.findViewById(R.id.view_comment);
		viewComment.setActivity(getActivity());
		viewComment.setProductInfo(productInfo, code);
		viewComment.updateData();

		// Passes the comment layout to spv_content.setViewPagerTouchEvent, as is done with
		// recommentView.pager further down.
		activity.spv_content.setViewPagerTouchEvent(viewComment.getCommnetLayout());

		// 推荐
		recommentView = (RecommentView) view.findViewById(R.id.view_recomment);
		recommentView.updateData(getActivity(),code);
		activity.spv_content.setViewPagerTouchEvent(recommentView.pager);


		// 商品促销
		promotionView = (PromotionView) view.findViewById(R.id.view_promotion);
		promotionView.setProductInfo(code);
		promotionView.updateData();

		view.findViewById(R.id.ll_topf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the ll_topf header asks the activity to open the picture-and-text page.
				activity.toPictureFontPager();
			}
		});


		// The package section is made visible only when isPackage is non-null and not "0"; it is
		// never hidden here, so otherwise it keeps its layout visibility.
		if (productInfo.getIsPackage() != null&& !"0".equals(productInfo.getIsPackage())) {
			view.findViewById(R.id.ll_ss).setVisibility(View.VISIBLE);
		
		}

		return view;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Records Y on a down event. On a move more than 5 px upward, for example from 300 to 290, it
	 * checks whether the bottom of the content is reached (measured height no more than scrollY
	 * plus height). If so, it forwards the event to the activity and consumes it.
	 */
	private class SvTouchListener implements View.OnTouchListener {
		private float offsetY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isHaddle = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				offsetY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (offsetY - event.getY() > 5) {
					if(ll_goods_detail_content.getMeasuredHeight()<=view.getScrollY()+view.getHeight()){
						isHaddle = true;
						activity.onTouchEvent(event);

					}

				}
			}
			return isHaddle;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Paired with svBanner.onPause in onPause, so the banner scrolls only while the fragment
		// is resumed.
		svBanner.onStart(5);
	}

	@Override
	public void onPause() {
		super.onPause();
		svBanner.onPause();
	}
}
