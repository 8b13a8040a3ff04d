/*
 * Static string helpers: emptiness checks, MD5, date parsing and formatting, number rounding and
 * unicode escape decoding.
 */
package com.cynonor.view.common;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * null or only white space
	 */
	public static boolean isEmpty(String input) {
		// trim removes only characters up to U+0020, so a full-width space counts as content.
		return input == null || input.trim().length() == 0;
	}

	public static boolean isNotEmpty(String input) {
		return !isEmpty(input);
	}

	/**
	 * 32 位小写十六进制 MD5（UTF-8）
	 */
	public static String toMd5(String input) {
		return cn.brisarex.common.StringUtils.toMd5Low(input);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转日期，格式不对返回 null
	 */
	public static Date toDate(String sdate) {
		try {
			// A new format on each call, so no SimpleDateFormat instance is shared between
			// threads. Text after a valid date is ignored by parse.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 今天，形如 20160501
	 */
	public static long getToday() {
		// As a long, a later day always compares greater.
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	/**
	 * 保留 decimals 位小数（四舍五入）；不是数字时原样返回
	 */
	public static String formatNum(String number, int decimals) {
		try {
			// For example, "2.345" with 2 decimals gives "2.35". "abc" is returned as "abc". A
			// null input throws on trim, is caught, and null is returned.
			return new BigDecimal(number.trim()).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return number;
		}
	}

	/**
	 * 把 \\uXXXX 转义还原成字符，其余原样
	 */
	public static String unicodeDecode(String input) {
		if (input == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < input.length()) {
			char c = input.charAt(i);
			if (c == '\\' && i + 6 <= input.length() && input.charAt(i + 1) == 'u') {
				try {
					sb.append((char) Integer.parseInt(input.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
