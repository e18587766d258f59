/*
 * Base activity that reports foreground state to KirinApp, true on resume and false on pause. It
 * owns one progress dialog, created hidden in onCreate; subclasses show or hide it with
 * showLoading and relabel it with setLoading. The dialog is dismissed both in finish and in
 * onDestroy. log writes at error level only while AppConfig.D is set.
 */
package com.quarolio.RTH.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.quarolio.RTH.KirinApp;
import com.quarolio.RTH.Utils.AppConfig;

public class BaseActivity extends FragmentActivity {
    private String tag;
    private ProgressDialog loadingDialog;

    /**
     * Static and shared by every activity; SettingActivity reads it to decide whether to redirect
     * to MyActivity.
     */
    public static boolean isStartFromMyActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tag = "IWeatherHelper";

        if (loadingDialog == null) {
            // Created shown and hidden at once so the dialog exists for showLoading; showLoading
            // before onCreate would hit a null dialog.
            loadingDialog = ProgressDialog.show(this, null, "Loading");
            loadingDialog.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        KirinApp.setAppOpened(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The platform pauses the outgoing activity before resuming the next one, so during a
        // switch the flag briefly reads false and then true again.
        KirinApp.setAppOpened(false);
    }

    protected void showLoading(boolean isShow) {
        if (isShow) {
            loadingDialog.show();
        } else {
            loadingDialog.hide();
        }
    }

    protected void setLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    @Override
    public void finish() {
        super.finish();
        
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Also when the activity is destroyed without finish, as on a rotation.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    public void log(String message) {
        if (AppConfig.D) {
            // Debug messages go out at error level under the fixed tag set in onCreate.
            Log.e(tag, message);
        }
    }
}
