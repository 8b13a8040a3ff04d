/*
 * Splits the raw reply into name={value} parts and keeps only the resultStatus value, which stays
 * null when no such part exists.
 */
package com.cynonor.view.pay.zhifubao;

/**
 * 支付宝支付结果，解析 resultStatus={..};memo={..};result={..}，resultStatus 为 9000 时支付成功
 */
public class Result {

	public String resultStatus;

	public Result(String rawResult) {
		// 只在下一个 "名称={" 之前的分号处切分，result 里的分号不切
		for (String part : rawResult.split(";(?=\\w+=\\{)")) {
			if (part.startsWith("resultStatus={")) {
				resultStatus = getValue(part);
			}
		}
	}

	private static String getValue(String part) {
		int start = part.indexOf("={") + 2;
		int end = part.lastIndexOf('}');
		// A part with no closing brace keeps the rest, e.g. "resultStatus={9000" gives "9000".
		return end < start ? part.substring(start) : part.substring(start, end);
	}
}
