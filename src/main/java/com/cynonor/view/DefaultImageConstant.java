/*
 * Pairs default drawables with their design sizes, and sets a view's height so an image keeps its
 * proportions at screen width. Both methods read the display width, get the target height from
 * NumMath.getTagHeight, and apply it as both the layout height and the minimum height.
 */
package com.cynonor.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.cynonor.view.common.NumMath;

public class DefaultImageConstant {
	public static final int BRAND_SALE_LIST = R.drawable.default_600_290;
	public static final int BRAND_SALE_LIST_WIDTH = 600;
	public static final int BRAND_SALE_LIST_HEIGTH = 290;
	
	public static final int HOME_LUN_BO = R.drawable.default_640_260;
	public static final int HOME_LUN_BO_WIDTH = 640;
	public static final int HOME_LUN_BO_HEIGTH = 260;
	
	public static final int GOODS_DETAIL_LUN_BO = R.drawable.default_640_260;

	public static final int GOODS_LIST_ITEM_IMV = R.drawable.default_list_100_100;
	
	/**
	 * 根据图片比例自适应屏幕，立即生效。
	 * @param activity
	 * @param view
	 * @param width 图片的原始宽
	 * @param widthOffset
	 * @param heigth 图片的原始高
	 */
	public static void setHeight(Activity activity,View view,int width,int widthOffset,int heigth){
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// widthOffset takes away space the image does not fill; for example, a 720 px screen with
		// an offset of 20 leaves 700 px.
		int devwidth=dm.widthPixels-widthOffset;
		//获取应该设置的高度
		int tagH=NumMath.getTagHeight(activity, width, heigth, devwidth);
		
		ViewGroup.LayoutParams linearParams =  view.getLayoutParams(); //取控件当前的布局参数
		linearParams.height = tagH;
		view.setMinimumHeight(tagH);
		view.setLayoutParams(linearParams); //应用设置好的布局参数
	 }


	public static void setWidthFullHeight(Activity activity,View view,int width,int heigth){
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int devwidth=dm.widthPixels;
		int heightPixels=dm.heightPixels;
		//获取应该设置的高度
		int tagH=NumMath.getTagHeight(activity, width, heigth, devwidth);
		// The cast requires the view's layout params to be FrameLayout params; others throw
		// ClassCastException.
		android.widget.FrameLayout.LayoutParams linearParams =  (android.widget.FrameLayout.LayoutParams) view.getLayoutParams(); //取控件当前的布局参数
		linearParams.height = tagH;
		view.setMinimumHeight(tagH);
		view.setLayoutParams(linearParams); //应用设置好的布局参数
		view.requestLayout();
	}
}
