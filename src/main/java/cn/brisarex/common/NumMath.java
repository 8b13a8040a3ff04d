/*
 * Price helpers that turn numbers into display strings, plus one that scales a height to keep an
 * aspect ratio.
 */
package cn.brisarex.common;

import android.app.Activity;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 计算类
 */
public class NumMath {
    
    /**
     * 会员优惠
     * @param vipPriceValue
     * @param priceValue
     * @return
     */
    public static final String discount(String vipPriceValue,String priceValue){
        
        // Both arguments must parse as doubles, or NumberFormatException propagates.
        double vipPrice = Double.parseDouble(vipPriceValue); //获得传递过来的vip卡价格
        
        double price = Double.parseDouble(priceValue); //获得传递过来的商品价格
        
        // 卡折扣 = 10 - (商品/零售价 - 会员卡/VIP)/(商品/零售价) * 10
        price = 10 - ((price - vipPrice)/price)*10;
        
        // The default-locale formatter may add grouping separators or a local decimal mark.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);  //设置折扣保留一位小数点
        return "" + nf.format(price);
    }
    
    /**
     * 给价格精度
     * @return
     */
    public static String fomartprice(String num){
        // The pattern always shows two decimals and at least one integer digit, e.g. 3.5 gives
        // "3.50" and .5 gives "0.50".
        DecimalFormat df=new DecimalFormat("#0.00");
        return df.format(Double.valueOf(num));
    }

    /**
     * 数字格式化
     * @return
     */
    public static String fomart(double num){
        DecimalFormat df=new DecimalFormat("#0.00");
        return df.format(Double.valueOf(num));
    }

    /**
     * 计算等比例高度
     * @return
     */
    public static int getTagHeight(Activity activity,int width,int height,int devwidth){

        // Width 200, height 100 and devwidth 1080 give 0.5 * 1080 = 540; the cast below drops any
        // fraction.
        double bl = Double.valueOf(height) / Double.valueOf(width);

        double h = bl * devwidth;
        return (int) h;
    }
}
