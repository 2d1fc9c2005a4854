/*
 * Application class that, on creation, sets up an activity list, publishes itself through a static
 * field and initializes the shared Volley queue. Activities are added and removed through
 * addActivity and removeActivity. The finish methods walk the list from newest to oldest and close
 * all activities, all but the two oldest, the newest count, or all but the newest. getAppContext
 * returns null until onCreate has run.
 */
package com.dordator.peacock.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dordator.peacock.utility.Log;

import java.util.ArrayList;

public class HuaXiaHoldingApplication extends Application {

	protected ArrayList<Activity> acts;

	public static HuaXiaHoldingApplication applicationContext =null;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	private void init()  {

		acts = new ArrayList<Activity>();

		applicationContext = this;

		HuaXiaHoldingVolley.init(applicationContext);
	}

	public static Context getAppContext(){
		return applicationContext;
	}

	// 进栈
	public void addActivity(Activity act) {
		acts.add(act);
		Log.log("Activity进栈", "Activity进栈" + acts.size());
	}

	// 出栈
	public void removeActivity(Activity act) {
		if (acts.contains(act)) {
			Log.log("Activity出栈", "Activity栈内" + acts.size());
			acts.remove(act);
			Log.log("Activity出栈", "Activity出栈" + acts.size());
		}
	}

	public void finishAllActivity() {// 遍历栈里所有的activity

		for (int i = acts.size() - 1; i >= 0; i--) {

			Activity act = acts.get(i);

			if (act != null) {
				act.finish();
			}
		}
	}

	public void finishWebActivity() {// 关闭栈底两个之外的所有activity

		for (int i = acts.size() - 1; i >= 2; i--) {

			Activity act = acts.get(i);

			if (act != null) {
				act.finish();
			}
		}
	}

	public void finishWebActivityForCount(int count) { // 关闭栈顶的count个activity

		// Example: with 5 activities and count 2, mCount is 2, so indices 4 and 3 are finished.
		int mCount = acts.size() - 1 - count;

		// When count reaches the list size or more, the two oldest activities are kept instead.
		if(count > acts.size() - 1){

			finishWebActivity();

		}else {

			for (int i = acts.size() - 1; i > mCount ; i--) {

				Activity act = acts.get(i);

				if (act != null) {
					act.finish();
				}
			}
		}
	}
	
	public void finishNoMainActivity() {// 除了栈顶的activity都finish掉

		Log.log("Activity出栈", "关掉所有非MainActivity");

		for (int i = acts.size() - 1; i >= 0; i--) {
			
			// The last index is the newest activity, and it is left running.
			if(i != acts.size()-1){
				
				Activity act = acts.get(i);
				if (act != null) {
					act.finish();
				}
			}
		}
	}
}
