/*
 * Keeps every open screen in one process-wide stack so screens can be closed from anywhere.
 * Screens add themselves when created and remove themselves when destroyed. The finish methods pop
 * screens from the top and call finish on each one. The state is static, so all callers share this
 * single stack through the instance that is created eagerly.
 */
package com.cynonor.view;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static final String MAIN_ACTIVITY = "com.cynonor.view.ui.MainActivity";

	private static Stack<Activity> activityStack = new Stack<Activity>();

	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 添加Activity到堆栈（onCreate）
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 移出堆栈（基类在 onDestroy 中调用；重建中的界面不结束）
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束当前Activity（堆栈中最后一个压入的）
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			// Pops before finishing, so a later removeActivity call for the same screen finds it
			// gone and does nothing.
			activityStack.pop().finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}

	/**
	 * 回到主界面：结束主界面之上的所有Activity
	 */
	public void toMainActivity() {
		// If no screen in the stack has the main class name, the loop empties the stack and closes
		// every screen.
		while (!activityStack.isEmpty()
				&& !MAIN_ACTIVITY.equals(activityStack.peek().getClass().getName())) {
			activityStack.pop().finish();
		}
	}
}
