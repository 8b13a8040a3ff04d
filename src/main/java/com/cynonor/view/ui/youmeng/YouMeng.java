/*
 * Reports analytics sessions through MobclickAgent behind a static switch. onResum turns on debug
 * mode and records a resume, onPause records a pause, and both do nothing while the switch is
 * false.
 */
package com.cynonor.view.ui.youmeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class YouMeng {
	private static boolean MOB_CLICK_AGENT_IS_DEBUG = true;
	private static boolean IS_OPENT_MOB_CLICK_AGENT = true;
	
	
	public static final void onResum(Context context){
		if(IS_OPENT_MOB_CLICK_AGENT){
			MobclickAgent.setDebugMode(MOB_CLICK_AGENT_IS_DEBUG); 
			MobclickAgent.onResume(context); 
		}
	}
	public static final void onPause(Context context){
		if(IS_OPENT_MOB_CLICK_AGENT){
			MobclickAgent.onPause(context);
		}
	}
}
