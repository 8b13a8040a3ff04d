/*
 * Static helpers that format price strings and scale an image height to a device width.
 */
package com.cynonor.view.common;

import android.app.Activity;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 数字工具类
 */
public class NumMath {

	/**
	 * 传入原价和现价，得到折扣格式串：5.5折
	 * */
	public static final String discount(String vipPriceValue, String priceValue) {
		double vipPrice = Double.parseDouble(vipPriceValue);
		double price = Double.parseDouble(priceValue);
		// Gives the discount in tenths: vip 55 and price 100 give 10 - 45/100*10 = 5.5, formatted
		// in the default locale with at most one fraction digit.
		double discount = 10 - (price - vipPrice) / price * 10;
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		return "" + nf.format(discount);
	}

	/**
	 * 价格显示
	 * */
	public static String fomartprice(String num) {
		// The pattern #.00 always prints two fraction digits and no forced integer digit: 3.5
		// becomes 3.50 and 0.5 becomes .50.
		DecimalFormat df = new DecimalFormat("#.00");
		return df.format(Double.valueOf(num));
	}

	/**
	 * 标记高度：根据屏幕比例计算后图标的高度
	 * */
	public static int getTagHeight(Activity context, int width, int height,
			int devwidth) {
		// Keeps the aspect ratio: width 200, height 100 and devwidth 720 give 0.5 * 720 = 360,
		// truncated to an int.
		double bl = Double.valueOf(height) / Double.valueOf(width);
		double h = bl * devwidth;

		return (int) h;
	}

	/**
	 * Keeps the price up to one digit after its last dot: "128.00" gives "128.0", while "128." and
	 * "128" stay as they are.
	 */
	public static String oneDecimal(String price) {
		int dotIndex = price.lastIndexOf(".");
		return dotIndex < 0 ? price : price.substring(0, Math.min(dotIndex + 2, price.length()));
	}
}
