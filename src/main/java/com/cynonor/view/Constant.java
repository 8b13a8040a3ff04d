/*
 * Holds app-wide string constants for share keys, payment-way identifiers and the channel name
 * that AppException passes to crash reporting.
 */
package com.cynonor.view;

public class Constant {
	public static final String QQ_APPKEY="YOUR_QQ_APPKEY";
	public static final String SINA_APPKEY="YOUR_SINA_APPKEY";
	public static final String WEIXING_PAY_WAY="1_98";
	public static final String ZHIFUBAO_PAY_WAY="1_17";
    public static final String CASH_PAY_WAY="CASH_PAY_WAY";
    public static final String CHANNEL="";//渠道名，如360。

}
