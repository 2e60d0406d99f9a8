// Stand-in for the host SDK's sign-in platform: it only logs the call.
package com.mar.sdk.platform;

import android.util.Log;

public class MARPlatform {

    private static final MARPlatform instance = new MARPlatform();

    public static MARPlatform getInstance(){
        return instance;
    }

    public void visitorLogin(){
        Log.d("MARPlatform", "visitorLogin");
    }
}
