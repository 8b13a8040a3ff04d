/*
 * Holds a single SlideLayout reference in a public field for direct access.
 */
package com.cynonor.view.ui.holder;

import com.cynonor.view.ui.weget.SlideLayout;

public class MessageItem{
	public SlideLayout slideView;
}
