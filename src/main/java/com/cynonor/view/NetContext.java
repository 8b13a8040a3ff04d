/*
 * Forwards each call to the current AppContext, so this class holds no loader of its own.
 */
package com.cynonor.view;

import cn.brisarex.http.toolbox.ImageLoader;

/**
 * 网络图片加载的第二个入口，与 AppContext 共用同一个 ImageLoader
 */
public class NetContext {

	public static NetContext netContext = new NetContext();

	public static ImageLoader getImageLoader() {
		return AppContext.getAppContext().getImageLoader();
	}
}
