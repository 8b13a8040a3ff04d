/*
 * Parsers start at ERR_OTHER and switch to ERR_OK only when the reply is usable.
 */
package com.cynonor.view.pay.weixin;

/**
 * 微信接口调用在本地的结果：成功、失败
 */
public enum LocalRetCode {
	ERR_OK, ERR_OTHER
}
