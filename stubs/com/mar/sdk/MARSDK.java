// Stand-in for the host SDK, which the game brings: it keeps what the game and the plugin give it
// and passes the game's events on to the plugin's callbacks.
package com.mar.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mar.sdk.base.IActivityCallback;
import com.mar.sdk.base.IMARSDKListener;

public class MARSDK {

    private static MARSDK instance;
    private Context context;
    private SDKParams params;
    private IActivityCallback activityCallback;
    private IMARSDKListener listener;

    public static MARSDK getInstance(){
        if(instance == null){
            instance = new MARSDK();
        }
        return instance;
    }

    /** The game hands over its context and its settings. */
    public void init(Context context, SDKParams params){
        this.context = context;
        this.params = params;
    }

    public SDKParams getSDKParams(){
        return params;
    }

    public Context getContext(){
        return context;
    }

    public void runOnMainThread(Runnable runnable){
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setActivityCallback(IActivityCallback callback){
        this.activityCallback = callback;
    }

    public void setSDKListener(IMARSDKListener listener){
        this.listener = listener;
    }

    public void onResume(){
        activityCallback.onResume();
    }

    public void onPause(){
        activityCallback.onPause();
    }

    public void onResult(int code, String msg){
        listener.onResult(code, msg);
    }

    public void onPayResult(int code, String msg){
        listener.onPayResult(code, msg);
    }
}
