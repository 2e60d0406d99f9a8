/*
 * Singleton that registers the device with a tracking server and reports game events to it. init()
 * reads the app id, channel and host from the SDK parameters, collects IMEI, Android ID and an
 * asynchronously delivered OAID, and then polls every 200 ms until the OAID arrives or the wait
 * runs out. afterTimeCheckInit() then marks the manager ready, sends the activate request and
 * replays any queued requests. The activate reply sets the device id, the active state and the
 * convert settings, which gate both the typed events and the login wrapper from newUserPlug. SDK
 * and activity callbacks turn register, pay, ad show, ad click and online time into events, and
 * convert results are pushed as user properties to MARGgPlatform.
 */
package com.galdano.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.mar.sdk.IUser;
import com.mar.sdk.MARSDK;
import com.mar.sdk.SDKParams;
import com.mar.sdk.UserExtraData;
import com.mar.sdk.base.IActivityCallback;
import com.mar.sdk.base.IMARSDKListener;
import com.mar.sdk.gg.MARGgPlatform;
import com.mar.sdk.platform.MARPlatform;
import com.mar.sdk.utils.StoreUtils;
import com.mar.sdk.verify.UToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state in one instance reached through getInst(). init(ctx) must run before requests
 * leave the device, because until then request() only queues them.
 */
public class TrackingMgr {

    /**
     * The event kinds customTypeEvent() checks against the server's custom_event_type. Only the
     * kind that equals the server value is ever sent.
     */
    public static final int CUSTOM_TYPE_FIX_NAME = 0;
    public static final int CUSTOM_TYPE_AD_SHOW_TIMES = 1;
    public static final int CUSTOM_TYPE_ONLINE_TIME = 2;
    public static final int CUSTOM_TYPE_AD_CLICK_TIMES = 3;
    private static String TAG = "MARSDK-XT";
    /**
     * Created on the first getInst() call and reused on every later call.
     */
    private static TrackingMgr _inst = null;
    private int appId = 0;
    private int channelId = 0;
    /**
     * Default host, replaced in init() only when the SDK parameter is non-null and non-empty.
     */
    private String server_host = "https://tracking.sample-host.example";
    /**
     * Stays false until afterTimeCheckInit(). While false, request() appends to cache_requests
     * instead of posting.
     */
    private boolean initalized = false;
    /**
     * Counts checkAfterCall() polls so the OAID wait is bounded.
     */
    private int delayCheckTimes = 0;
    /**
     * Requests made before initialization, each with its device fields already added. They are
     * posted in insertion order by afterTimeCheckInit().
     */
    private List<TrackingReq> cache_requests = new ArrayList<>();

    /**
     * Set from active_state in the activate reply. Together with convertLoginSwitch it decides
     * whether the login wrapper forwards calls.
     */
    private int activeState = 0; // 0:未激活 1:已激活
    private boolean convertLoginSwitch = false;
    /**
     * Server-assigned id, 0 until a successful activate reply. Events built earlier carry 0.
     */
    private long deviceId = 0;
    private IUser curUserPlug = null;
    /**
     * Set by the wrapper's login() when it runs before activation has finished, so
     * finishReqActivate() can perform the login later.
     */
    private boolean doLogined = false;
    /**
     * Written only under the manager's lock, by finishReqActivate(), and read by the wrapper's
     * login() under the same lock.
     */
    private boolean isFinishReqActivate = false;

    /**
     * These three come from the activate reply of an active device and decide in customTypeEvent()
     * whether a typed event is sent.
     */
    private int customType = 0;
    private int convertType = 0;
    private int convertState = 0;

    public static TrackingMgr getInst(){
        if(_inst == null){
            _inst = new TrackingMgr();
        }
        return _inst;
    }

    public void init(Context ctx){

        // Shared callback for the ad, online-time, register and pay events. For example, a reply
        // of {"data":{"convert_state":1}} gives String.valueOf(1) == "1", which stores the state
        // and reports user properties.
        trackingReqCallback = new TrackingReqCallback() {
            @Override
            public void response(JSONObject ret) {
                if(ret != null){
                    JSONObject data = null;
                    // Starts at "0", so a reply without data or the key, or a parse error before
                    // it is read, skips the report.
                    String convert_state = "0";
                    try {
                        if (ret.has("data")){
                            data = ret.getJSONObject("data");
                        }
                        if (data == null){
                            Log.e(TAG, "data is null");
                            return;
                        }

                        if (data.has("convert_state"))
                            convert_state = String.valueOf(data.get("convert_state"));
                        if (data.has("convert_skip"))
                            xt_convert_skip = String.valueOf(data.get("convert_skip"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (convert_state.equals("1")){
                        xt_convert_state = convert_state;
                        reportUserProperties();
                    }
                }
            }

            @Override
            public void onFaild() {
            }
        };

        SDKParams params = MARSDK.getInstance().getSDKParams();
        int appId = params.getInt("GALDANO_TRACKING_APPID");
        String server_host = params.getString("GALDANO_TRACKING_SEREVER_HOST");
        int channelId = params.getInt("GALDANO_TRACKING_CHANNEL_ID");

        Log.d(TAG, "init:" + appId + ":" + server_host + ":V1.0.6");

        this.appId = appId;
        this.channelId = channelId;
        // An empty or absent host parameter keeps the default host.
        if(server_host != null && !server_host.isEmpty()){
            this.server_host = server_host;
        }
        // May be null, in which case request() leaves out the imei field.
        imei = getIMEI(ctx);
        androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // get oaid
        MdidSdkHelper.InitSdk(ctx, true, new IIdentifierListener (){
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {
                if(b){
                    setOaid(idSupplier.getOAID());
                }
            }
        });

        // Counters are restored from storage, so counts keep growing across app launches instead
        // of restarting at zero.
        clickAdTimes = StoreUtils.getInt(ctx, key_clickAdTimes, 0);
        showAdTimes = StoreUtils.getInt(ctx, key_showAdTimes, 0);
        onlineTime = StoreUtils.getInt(ctx, key_onlineTime, 0);

        // Start of the first online-time window that recordReportOnlineTime() measures.
        appStartTime = new Date().getTime();

        delayHandler = new Handler();
        // Starts the OAID wait. The calling thread needs a Looper, because checkAfterCall() posts
        // through new Handler().
        checkAfterCall();

        // Registers the activity and SDK callbacks that feed events.
        onAppCreate();
    }

    private Handler delayHandler;
    /**
     * Polls every 200 ms. Calls made while delayCheckTimes is 0 through 14 wait for the OAID, and
     * the call that sees 15 passes over=true and forces initialization. The worst case is about 15
     * × 200 ms = 3 s after init.
     */
    private void checkAfterCall(){
        boolean over = false;
        if(delayCheckTimes >= 15) {
            over = true;
        }
        ++delayCheckTimes;

        // Returns true once an OAID has been set or the wait was forced, which ends the polling.
        boolean ret = afterTimeCheckInit(over);
        if(ret || over){
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAfterCall();
            }
        }, 200);
    }

    private String imei = null;
    private String androidId = null;
    private String oaid = null;
    /**
     * Called from the OAID listener. checkAfterCall() only notices the value on its next poll.
     */
    private void setOaid(String oaid){
        this.oaid = oaid;
    }
    @SuppressLint("MissingPermission")
    private String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == tm) {
                return null;
            }
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false, leaving the manager uninitialized, only when the OAID is still null and the
     * wait has not been forced. Otherwise it initializes and returns true.
     */
    public boolean afterTimeCheckInit(boolean over){
        Log.d(TAG, "afterTimeCheckInit:" + over+ ":" +oaid);
        if(oaid == null){
            if(!over){
                return false;
            }
        }

        // Set before the activate request so that request() posts it instead of queuing it.
        initalized = true;

        // Empty body on purpose: request() fills in app id, channel, OS and device ids.
        JSONObject data = new JSONObject();
        request("/app/activate.tracking", data, new TrackingReqCallback() {
            @Override
            public void onFaild() {
                // A failed activate request still ends the activation wait, so a deferred login
                // goes ahead with activeState 0, which means a plugin login.
                finishReqActivate();
            }

            @Override
            public void response(JSONObject ret) {
                try{
                    // A non-zero ret leaves the defaults, activeState 0 and the switch off, and
                    // still ends the wait below.
                    int code = ret.getInt("ret");
                    if(code == 0){
                        JSONObject data = ret.getJSONObject("data");
                        deviceId = data.getLong("device_id");
                        activeState = data.getInt("active_state");
                        // A missing login_switch reads as 0, so the switch is off.
                        convertLoginSwitch = data.optInt("login_switch", 0) == 1;

                        if(activeState == 1){
                            customType = data.optInt("custom_event_type", 0);
                            convertType = data.optInt("convert_type", 0);
                            convertState = data.optInt("convert_state", 0);
							// getInt throws when channel_id is missing. The JSONException then
							// skips finishReqActivate() in this callback, and only the 3-second
							// timer finishes activation.
							xt_channel_id = data.getInt("channel_id");
                            JSONObject xt_click_params = null;
                            // click_params is optional. Each ad field is copied only when present,
                            // so an absent one keeps its empty-string default in
                            // reportUserProperties().
                            if (data.has("click_params")){
                                xt_click_params = data.getJSONObject("click_params");
                            }

                            if (xt_click_params != null){
                                if (xt_click_params.has("ad_account"))
                                    xt_ad_account = String.valueOf(xt_click_params.get("ad_account"));
                                if (xt_click_params.has("ad_plan"))
                                    xt_ad_plan = String.valueOf(xt_click_params.get("ad_plan"));
                                if (xt_click_params.has("ad_plan_name"))
                                    xt_ad_plan_name = String.valueOf(xt_click_params.get("ad_plan_name"));
                                if (xt_click_params.has("ad_group"))
                                    xt_ad_group = String.valueOf(xt_click_params.get("ad_group"));
                                if (xt_click_params.has("ad_group_name"))
                                    xt_ad_group_name = String.valueOf(xt_click_params.get("ad_group_name"));
                                if (xt_click_params.has("ad_idea"))
                                    xt_ad_idea = String.valueOf(xt_click_params.get("ad_idea"));
                                if (xt_click_params.has("ad_idea_name"))
                                    xt_ad_idea_name = String.valueOf(xt_click_params.get("ad_idea_name"));

                            }
                        }
                    }   
                    // Runs after all fields are set, so the login choice and the user-property
                    // report see the reply's values.
                    finishReqActivate();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Replays calls queued before initialization. They already contain their device fields,
        // although an OAID that arrived later is not added to them.
        if(cache_requests.size() > 0){
            for (TrackingReq req : cache_requests) {
                request(req.url, req.data, req.callback);
            }
        }

        // Fallback: if the activate reply is slow or fails, activation finishes after 3 s anyway.
        // The guard in finishReqActivate() keeps a later reply from repeating the login. If this
        // fires first, activeState is still 0 and login uses the plugin.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishReqActivate();
            }
        }, 3000);

        return true;
    }

    /**
     * Runs its body at most once, guarded by isFinishReqActivate under the manager's lock, as the
     * activate reply and the timer call it on different threads. If login() was asked for before
     * activation finished (doLogined), it is carried out here. While the server turns on convert
     * login for an active device, this is a visitor login; otherwise the wrapped plugin logs in on
     * the main thread.
     */
    private synchronized void finishReqActivate(){
        if(isFinishReqActivate){
            return;
        }
        isFinishReqActivate = true;
        Log.d(TAG, "finishReqActivate:" + deviceId + " " + activeState + " " + convertLoginSwitch);
        if(convertLoginSwitch && activeState == 1){
            if(doLogined){
                MARPlatform.getInstance().visitorLogin();
                Log.d(TAG, "finishReqActivate tracking use visitor login");
            }
        }else{
            if(doLogined){
                Log.d(TAG, "finishReqActivate tracking use plug login");
                MARSDK.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        // curUserPlug is non-null here, since doLogined is only set by the wrapper
                        // that newUserPlug() created after storing the plugin.
                        curUserPlug.login();
                    }
                });
            }
        }
        if(activeState == 1){
            // Reports user properties for an active device. reportUserProperties() sends again
            // until convert_state "1" has been reported once.
            reportUserProperties();
        }
    }

    /**
     * Sends an untyped event with custom_type 0 and no activation check. Before initialization it
     * is queued with the deviceId of that moment, which is usually 0.
     */
    public void customEvent(int eventType, String eventName, JSONObject params, TrackingReqCallback callback){

        JSONObject data = new JSONObject();
        try {
            data.put("app_id", appId);
            data.put("device_id", deviceId);
            data.put("event_type", eventType);
            data.put("event_name", eventName);
            data.put("custom_type", 0);
            if(params != null){
                data.put("params", params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        request("/app/custom_event.tracking", data, callback);
    }

    /**
     * Sends only when the device is active, convert_type is 5, convert_state is 0 and the kind
     * matches the server's. For example, with custom_event_type 2 only online-time events go out,
     * each as event_type 5 with the value as its name.
     */
    public void customTypeEvent(int customType, String name, JSONObject params, TrackingReqCallback callback){

        Log.d(TAG, "customTypeEvent:" + customType + " " + name + "- " + activeState + "-" + convertType + "-"+ convertState);

        if(activeState == 1
                && convertType == 5
                && convertState == 0
                && this.customType == customType){

            Log.d(TAG, "customTypeEvent request:" + customType + " " + name);

            JSONObject data = new JSONObject();
            try {
                data.put("app_id", appId);
                data.put("device_id", deviceId);
                data.put("event_type", 5);
                data.put("event_name", name);
                data.put("custom_type", customType);
                if(params != null){
                    data.put("params", params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            request("/app/custom_event.tracking", data, callback);
        }
    }

    /**
     * Adds the shared device fields to data, changing the caller's object. It then queues the
     * request if not yet initialized, or else posts it as JSON-text asynchronously to server_host
     * + url.
     */
    private void request(String url, JSONObject data, TrackingReqCallback callback){

        try {
            data.put("app_id", appId);
            // A channel id of 0 is treated as unset and left out.
            if(channelId != 0){
                data.put("channel_id", channelId);
            }
            data.put("device_os", "android");
            if(imei != null && imei.length() > 0){
                data.put("imei", imei);
            }
            if(androidId != null && androidId.length() > 0){
                data.put("android_id", androidId);
            }
            if(oaid != null && oaid.length() > 0){
                data.put("oaid", oaid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Log.d(TAG, "request:" + url + ":" + data.toString());

        if(!initalized){
            cache_requests.add(new TrackingReq(url, data, callback));
            return;
        }

        OkHttpClient client = new OkHttpClient();
        String url_total = server_host + url;
        // A null media type sends the JSON text without a Content-Type header.
        RequestBody body = RequestBody.create(null, data.toString());
        Request request = new Request.Builder().url(url_total).post(body).build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks on its own worker threads, so every response callback,
        // including the activate one, runs off the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, e.getMessage());
                if(callback!=null){
                    callback.onFaild();
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 is parsed. A 200 with an unparsable body reaches neither callback
                // method, while other codes call onFaild().
                if(response.code() == 200){
                    try {
                        String body = response.body().string();
                        JSONObject ret = new JSONObject(body);
                        Log.d(TAG, "response:" + url + ":" + ret.toString());
                        if(callback!=null){
                            callback.response(ret);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    response.close();
                    if(callback!=null){
                        callback.onFaild();
                    }
                }
            }
        });
    }

    /**
     * Wraps curUserPlug. While convertLoginSwitch is on and activeState is 1, every account call
     * is dropped and the boolean queries return false. login() is the exception: it switches to
     * visitor login. Before activation finishes, login() only records the request in doLogined.
     * The game hands in its user plugin and makes its account calls on the returned wrapper.
     */
    public IUser newUserPlug(IUser userPlug){
        // Each call replaces the stored plugin, and every wrapper forwards to the latest one.
        curUserPlug = userPlug;
        return new IUser() {
            public void login() {
                Log.d(TAG, "pllug login");
                // Shares the lock with finishReqActivate(), so a login either is recorded before
                // activation finishes and replayed there, or sees activation finished and proceeds
                // now.
                synchronized (TrackingMgr.this) {
                    if(!isFinishReqActivate){
                        // 延迟登录
                        doLogined = true;
                        return;
                    }
                }

                // Reached only after activation, so the server's switch and active state are final
                // for this session.
                if(convertLoginSwitch && activeState == 1){
                    MARPlatform.getInstance().visitorLogin();
                    Log.d(TAG, "pluglogin tracking use visitor login");
                }else{
                    curUserPlug.login();
                }
            }
            // Every method below applies the same check per call, reading the current fields
            // rather than any state captured when the wrapper was made.
            public void loginCustom(String loginType) {
                if(convertLoginSwitch && activeState == 1){
                    return;
                }else{
                    curUserPlug.loginCustom(loginType);
                }
            }
            public void switchLogin() {
                if(convertLoginSwitch && activeState == 1){
                    return;
                }else{
                    curUserPlug.switchLogin();
                }
            }
            public boolean showAccountCenter() {
                if(convertLoginSwitch && activeState == 1){
                    return false;
                }
                return curUserPlug.showAccountCenter();
            }
            public void logout() {
                if(convertLoginSwitch && activeState == 1){
                    return;
                }else{
                    curUserPlug.logout();
                }
            }
            public void submitExtraData(UserExtraData extraData) {
                if(convertLoginSwitch && activeState == 1){
                    return;
                }else{
                    curUserPlug.submitExtraData(extraData);
                }
            }
            public void exit() {
                if(convertLoginSwitch && activeState == 1){
                    return;
                }else{
                    curUserPlug.exit();
                }
            }
            public void postGiftCode(String code) {
                if(convertLoginSwitch && activeState == 1){
                    return;
                }else{
                    curUserPlug.postGiftCode(code);
                }
            }
            public void realNameRegister() {
                if(convertLoginSwitch && activeState == 1){
                    return;
                }else{
                    curUserPlug.realNameRegister();
                }
            }
            public void queryAntiAddiction() {
                if(convertLoginSwitch && activeState == 1){
                    return;
                }else{
                    curUserPlug.queryAntiAddiction();
                }
            }
            public boolean isSupportMethod(String methodName) {
                if(convertLoginSwitch && activeState == 1){
                    return false;
                }
                return curUserPlug.isSupportMethod(methodName);
            }
        };
    }

    /**
     * Storage keys for the counters that init() restores.
     */
    private final String key_clickAdTimes = "tracking.record.click_ad_times";
    private final String key_showAdTimes = "tracking.record.show_ad_times";
    private final String key_onlineTime = "tracking.record.online_time";

    private int clickAdTimes = 0;
    private int showAdTimes = 0;
    private int onlineTime = 0;
    private long appStartTime = 0;

    /**
     * Milliseconds accumulated across pause windows until at least 5 s can be reported.
     */
    private int onlineTimeAdded = 0;

    /**
     * Increments and persists the click count, then sends the new count as the event name. For
     * example, the seventh click sends "7".
     */
    private void recordReportAdClick(){

        clickAdTimes++;
        StoreUtils.putInt(MARSDK.getInstance().getContext(), key_clickAdTimes, clickAdTimes);

        customTypeEvent(CUSTOM_TYPE_AD_CLICK_TIMES, ""+clickAdTimes, null, trackingReqCallback);
    }

    private void recordReportAdShow(){

        showAdTimes++;
        StoreUtils.putInt(MARSDK.getInstance().getContext(), key_showAdTimes, showAdTimes);

        customTypeEvent(CUSTOM_TYPE_AD_SHOW_TIMES, ""+showAdTimes, null, trackingReqCallback);
    }

    /**
     * Called on pause. Windows shorter than 100 ms are ignored. For example, windows of 3000 ms
     * and 2500 ms give 3000 (no report) and then 5500 ≥ 5000, so onlineTime gains 5 s and the
     * remaining 500 ms is dropped when the accumulator is zeroed.
     */
    private boolean recordReportOnlineTime(){

        long now = new Date().getTime();
        long diff = now - appStartTime;
        if(diff < 100){
            return false;
        }
        onlineTimeAdded += diff;
        if(onlineTimeAdded < 5000){
            return false;
        }

        onlineTime += onlineTimeAdded / 1000;
        onlineTimeAdded = 0;
        // Reset here only after a report. onResume() also resets it, so a paused period is never
        // counted.
        appStartTime = now;
        StoreUtils.putInt(MARSDK.getInstance().getContext(), key_onlineTime, onlineTime);

        customTypeEvent(CUSTOM_TYPE_ONLINE_TIME, ""+onlineTime, null, trackingReqCallback);

        return true;
    }

    /**
     * 活跃回调
     */
    public void onAppCreate() {
        // Only pause and resume are used, to bracket the online-time windows.
        MARSDK.getInstance().setActivityCallback(new IActivityCallback() {
            public void onCreate() {

            }

            public void onStart() {

            }

            public void onPause() {
                recordReportOnlineTime();
            }

            public void onResume() {
                appStartTime = new Date().getTime();
            }

            public void onNewIntent(Intent newIntent) {

            }

            public void onStop() {

            }

            public void onDestroy() {

            }

            public void onRestart() {

            }

            public void onBackPressed() {

            }

            public void onConfigurationChanged(Configuration newConfig) {

            }

            public void attachBaseContext(Context newBase) {

            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

        });

        MARSDK.getInstance().setSDKListener(new IMARSDKListener() {
            public void onResult(int action, String msg){
                switch (action) {
                    // Action 27 is sent as event type 1, "register", with no activation check.
                    case 27:
                        customEvent(1, "register", null, trackingReqCallback);
                        break;
                    // For 100 and 101 the daily show_ad event has no callback, so its reply is
                    // ignored. Both groups then count the show.
                    case 100:
                    case 101:
                        // 每日第一次展示广告
                        if(isTodayFirstStartApp(MARSDK.getInstance().getContext())){
                            customTypeEvent(CUSTOM_TYPE_FIX_NAME, "show_ad", null, null);
                        }
                        recordReportAdShow();
                        break;
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                        // 每日第一次展示广告
                        if(isTodayFirstStartApp(MARSDK.getInstance().getContext())){
                            customTypeEvent(CUSTOM_TYPE_FIX_NAME, "show_ad", null, trackingReqCallback);
                        }
                        recordReportAdShow();
                        break;
                    // Both actions count as ad clicks.
                    case 107:
                    case 108:
                        recordReportAdClick();
                        break;
                    default:
                }
            }

            public void onAuthResult(UToken authResult) {

            }

            public void onPayResult(int status, String msg){
                switch (status) {
                    // Pay status 10 is sent as event type 4, "pay".
                    case 10:
                        customEvent(4, "pay", null, trackingReqCallback);
                        break;
                    default:
                }
            }

            public void onLoginResult(String msg) {

            }

            public void onSwitchAccount(String message) {

            }

            public void onLogout() {

            }

            public void onRedeemResult(String msg) {

            }
        });
    }

    /**
     *  每日第一次进入游戏
     */
    public static boolean isTodayFirstStartApp(Context context){
        try{
            SharedPreferences preferences = context.getSharedPreferences("NB_TODAY_FIRST_START_APP", Context.MODE_PRIVATE);
            String saveTime = preferences.getString("startAppTime","2020-01-08");
            String todayTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (TextUtils.isEmpty(todayTime) || TextUtils.isEmpty(saveTime) || saveTime.equals(todayTime)){
                return false;
            }else{
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("startAppTime",todayTime);
                editor.commit();
                return true;
            }
        }catch (Exception e){
            Log.e("XASdk", "是否为今日首次启动APP,获取异常："+e.toString());
        }
        return true;
    }

    private boolean hasConvert = false;
    /**
     * Pushes the ad-source fields as one JSON string to MARGgPlatform. Calls repeat until
     * xt_convert_state is "1", after which that call sends once more and then hasConvert blocks
     * every later one.
     */
    private void reportUserProperties() {
        if (hasConvert){
            return;
        }

        if (xt_convert_state.equals("1")){
            hasConvert = true;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("xt_channel_id", xt_channel_id);
            jsonObject.put("xt_ad_account", xt_ad_account);
            jsonObject.put("xt_ad_plan", xt_ad_plan);
            jsonObject.put("xt_ad_plan_name", xt_ad_plan_name);
            jsonObject.put("xt_ad_group", xt_ad_group);
            jsonObject.put("xt_ad_group_name", xt_ad_group_name);
            jsonObject.put("xt_ad_idea", xt_ad_idea);
            jsonObject.put("xt_ad_idea_name", xt_ad_idea_name);
            jsonObject.put("xt_convert_state", xt_convert_state);
            jsonObject.put("xt_convert_skip", xt_convert_skip);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MARGgPlatform.getInstance().setUserProperty(jsonObject.toString());
    }

    /**
     * Filled from the activate reply and click_params, and sent by reportUserProperties(). A field
     * the reply lacks keeps its default.
     */
    private int xt_channel_id = 0;
    private String xt_ad_account = "";
    private String xt_ad_plan = "";
    private String xt_ad_plan_name = "";
    private String xt_ad_group = "";
    private String xt_ad_group_name = "";
    private String xt_ad_idea = "";
    private String xt_ad_idea_name = "";
    /**
     * Assigned in init(). Events fired before that pass null and their replies are ignored.
     */
    private TrackingReqCallback trackingReqCallback = null;
    /**
     * Empty until the event callback receives a convert_state of "1".
     */
    private String xt_convert_state = "";
    private String xt_convert_skip = "";
}
