/*
 * A serializable holder for one category, with its id, display title and icon resource id. It has
 * no parsing logic and is filled through its setters.
 */
package com.cynonor.view.bean;

import java.io.Serializable;

/**
 * 鉴酒：酒类（wine.db 表 wine_identify）
 */
public class IdentifyWine implements Serializable {

	private int id;

	private String title;

	/** 图标的 drawable 资源 id */
	private int icon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
