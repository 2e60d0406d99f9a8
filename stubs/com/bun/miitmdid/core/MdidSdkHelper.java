// Stand-in for the phone's OAID service: it answers on a thread of its own, as the device does,
// with the OAID set in the system property "oaid", or with no support when none is set.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static void InitSdk(Context context, boolean logOn, IIdentifierListener listener){
        new Thread(() -> {
            String oaid = System.getProperty("oaid");
            listener.OnSupport(oaid != null, oaid == null ? null : () -> oaid);
        }).start();
    }
}
