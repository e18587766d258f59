/*
 * Static helpers that report screen and window sizes in pixels, plus the current orientation.
 * Screen-wide sizes and orientation are read through the context stored by setApplicationContext,
 * so that call must come before getScreenWidth, getScreenHeight or isScreenPortrait, or appContext
 * is still null. Activity-based sizes come from the given activity's window manager, and
 * getActivityHeight subtracts a status bar height that is measured once and then cached for every
 * later call.
 */
package com.quarolio.RTH.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class ScreenHelper {
    private static Context appContext;
    /**
     * -1 means "not measured yet"; any other value, including 0, is kept for every later call,
     * whichever activity or orientation asks.
     */
    private static int notificationBarHeight = -1;

    public static void setApplicationContext(Context context) {
        appContext = context;
    }

    private static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }

    /**
     * Get the height of the notification bar
     */
    public static int getNotificationBarHeight(Activity activity) {
        if (notificationBarHeight == -1) {
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top of the window's visible frame is the space taken above it by the status bar,
            // e.g. a frame starting at y=75 gives 75.
            notificationBarHeight = rectangle.top;
        }

        return notificationBarHeight;
    }

    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = getDisplayMetrics(windowManager);;

        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = getDisplayMetrics(windowManager);

        return displayMetrics.heightPixels;
    }

    public static int getActivityWidth(Activity activity) {
        return getDisplayMetrics(activity.getWindowManager()).widthPixels;
    }

    /**
     * Returns the Protrait Width of the activity regardless if the screen is in portrait or landscape
     */
    public static int getActivityProtraitWidth(Activity activity) {
        DisplayMetrics displayMetrics = getDisplayMetrics(activity.getWindowManager());

        // The smaller side is the portrait width, e.g. 1920x1080 in landscape and 1080x1920 in
        // portrait both give 1080.
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getActivityHeight(Activity activity) {
        // Full display height minus the cached bar height, e.g. 1920 - 75 = 1845.
        return getDisplayMetrics(activity.getWindowManager()).heightPixels - getNotificationBarHeight(activity);
    }

    public static boolean isScreenPortrait() {
        return appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

}
