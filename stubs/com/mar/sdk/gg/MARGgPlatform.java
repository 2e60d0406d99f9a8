// Stand-in for the host SDK's ad platform: it only logs what it gets.
package com.mar.sdk.gg;

import android.util.Log;

public class MARGgPlatform {

    private static final MARGgPlatform instance = new MARGgPlatform();

    public static MARGgPlatform getInstance(){
        return instance;
    }

    public void setUserProperty(String properties){
        Log.d("MARGgPlatform", "setUserProperty:" + properties);
    }
}
