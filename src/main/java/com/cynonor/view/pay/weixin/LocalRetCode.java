package com.cynonor.view.pay.weixin;

/**
 * 微信接口调用在本地的结果：成功、网络错误、返回数据无法解析、接口返回错误
 */
public enum LocalRetCode {
	ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
}
