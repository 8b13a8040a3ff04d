/*
 * A serializable holder for one identification method: an int type code and its text. The text can
 * be reached through the accessors or directly as a public field.
 */
package com.cynonor.view.bean;

import java.io.Serializable;

/**
 * 鉴酒：鉴别方式（wine.db 表 wine_identify_type），type 0 短信、1 电话、2 网站
 */
public class IdentityType implements Serializable {

	private int type;

	public String identityWay;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIdentityWay() {
		return identityWay;
	}

	public void setIdentityWay(String identityWay) {
		this.identityWay = identityWay;
	}
}
