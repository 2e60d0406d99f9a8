// Stand-in for the host SDK's activity callback.
package com.mar.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityCallback {
    void onCreate();
    void onStart();
    void onPause();
    void onResume();
    void onNewIntent(Intent newIntent);
    void onStop();
    void onDestroy();
    void onRestart();
    void onBackPressed();
    void onConfigurationChanged(Configuration newConfig);
    void attachBaseContext(Context newBase);
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
