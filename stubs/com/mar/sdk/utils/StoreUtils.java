// Stand-in for the host SDK's storage helper, over SharedPreferences.
package com.mar.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreUtils {

    private static SharedPreferences store(Context context){
        return context.getSharedPreferences("mar_sdk_store", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue){
        return store(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value){
        store(context).edit().putInt(key, value).apply();
    }
}
