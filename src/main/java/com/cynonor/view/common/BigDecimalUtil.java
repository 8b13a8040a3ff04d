/*
 * Multiplies decimal strings exactly.
 */
package com.cynonor.view.common;

import java.math.BigDecimal;

/**
 * 精确的十进制运算
 */
public class BigDecimalUtil {

	/**
	 * 精确乘法，结果不带多余的零，例如 "12.5" × "100" = "1250"
	 */
	public static String multiply(String v1, String v2) {
		// Text that is not a number throws NumberFormatException.
		BigDecimal product = new BigDecimal(v1).multiply(new BigDecimal(v2));
		// Zero is returned as "0". For example, "0.50" × "0" gives "0", not a zero with a scale.
		if (product.signum() == 0) {
			return "0";
		}
		return product.stripTrailingZeros().toPlainString();
	}
}
