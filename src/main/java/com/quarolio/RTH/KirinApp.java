/*
 * At process start, hands the application context to the preference store and screen helper,
 * clears two static start flags, and fills in any of four layout heights still unset, each as a
 * fixed fraction of the screen width. The context is set first because every AppPref accessor uses
 * it.
 */
package com.quarolio.RTH;

import android.app.Application;

import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.ScreenHelper;
import com.quarolio.RTH.activity.BaseActivity;

/**
 * 
 * Application Class to hold the app global context etc
 * 
 */
public class KirinApp extends Application {

	private static boolean appOpened = false;

	@Override
	public void onCreate() {
		super.onCreate();
		
		AppPref.setShareApplicationContext(this);
		ScreenHelper.setApplicationContext(this);
		
		BaseActivity.isStartFromMyActivity = false;
		setAppOpened(false);

		// A stored height above zero is kept, so each value is computed only once. For example, a
		// width of 1080 gives round(209.25) = 209 for the top height.
		if (AppPref.getTopHeight() <= 0) {
			AppPref.setTopHeight(Math.round(ScreenHelper.getScreenWidth() * 0.19375f));
		}
        if(AppPref.getListItemHeight() <= 0){
        	AppPref.setListItemHeight(Math.round(ScreenHelper.getScreenWidth() * 0.2234375f));
        }
       
        if(AppPref.getSmallVPHeight() <= 0){
        	AppPref.setSmallVPHeight(Math.round(ScreenHelper.getScreenWidth() * 0.634375f));
        }

        if(AppPref.getSmallVPBarHeight() <= 0){
        	AppPref.setSmallVPBarHeight(Math.round(ScreenHelper.getScreenWidth() * 0.0390625f));
        }
	}
	
	public static void setAppOpened(boolean appOpened) {
		KirinApp.appOpened = appOpened;
	}
		
	public static boolean isAppOpened() {
		return appOpened;
	}
}
