package com.cynonor.view.bean;

import java.io.Serializable;

/**
 * 鉴酒：网友鉴别文章（wine.db 表 wine_identify_web）
 */
public class IdentityWebFriend implements Serializable {

	private String title;

	/** HTML 内容 */
	private String content;

	public String url;

	/** 内容中 <img src="%d"> 引用的 drawable 资源 id，可为 null */
	public int[] imgs;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
