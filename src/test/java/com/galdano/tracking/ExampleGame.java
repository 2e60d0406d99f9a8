/*
 * Drives one whole session against a local TrackingServer. play() fills the server's activation
 * settings from system properties or defaults, gives the host SDK its context and parameters,
 * wraps a logging user plugin, activates the manager, then sends lifecycle calls, game results and
 * a custom event. It waits until every logged request has a logged response, then prints what the
 * server kept. TrackingMgrTest reuses the static helpers startHost, logs, await and activate. The
 * waits count log lines under a tag and idle Robolectric's main looper, because work posted to
 * that looper only runs when the test idles it.
 */
package com.galdano.tracking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.mar.sdk.IUser;
import com.mar.sdk.MARSDK;
import com.mar.sdk.SDKParams;
import com.mar.sdk.UserExtraData;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import trackingserver.TrackingServer;

/**
 * The start: plays the game's and the host's part around the plugin, under Robolectric, against the
 * tracking server stand-in. Run it with {@code mvn -B test -Dtest=ExampleGame}; the README lists
 * the -D settings it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Log tag whose request:, response: and finishReqActivate lines the waits below count;
     * TrackingMgrTest reads it too.
     */
    static final String TAG = "MARSDK-XT";

    /** Plain stand-in of the channel's user plugin: it logs each call. */
    public static class LoggingUser implements IUser {
        /**
         * Returns true, so the two boolean calls, showAccountCenter and isSupportMethod, report
         * true for any argument.
         */
        private boolean log(String call) {
            Log.d("ChannelUser", call);
            return true;
        }
        public void login() { log("login"); }
        public void loginCustom(String loginType) { log("loginCustom:" + loginType); }
        public void switchLogin() { log("switchLogin"); }
        public boolean showAccountCenter() { return log("showAccountCenter"); }
        public void logout() { log("logout"); }
        public void submitExtraData(UserExtraData extraData) { log("submitExtraData"); }
        public void exit() { log("exit"); }
        public void postGiftCode(String code) { log("postGiftCode:" + code); }
        public void realNameRegister() { log("realNameRegister"); }
        public void queryAntiAddiction() { log("queryAntiAddiction"); }
        public boolean isSupportMethod(String methodName) { return log("isSupportMethod:" + methodName); }
    }

    /** The host SDK gets the game's context and settings. */
    static void startHost(Context context, String appId, String serverHost, String channelId) {
        // Values stay strings, numeric ids included.
        Map<String, String> params = new HashMap<>();
        params.put("GALDANO_TRACKING_APPID", appId);
        params.put("GALDANO_TRACKING_SEREVER_HOST", serverHost);
        params.put("GALDANO_TRACKING_CHANNEL_ID", channelId);
        // Calling this again replaces the singleton's context and parameters, which
        // TrackingMgrTest uses to switch app id or server host in the middle of a test.
        MARSDK.getInstance().init(context, new SDKParams(params));
    }

    /**
     * ShadowLog keeps every line of the current test, so the count is cumulative; callers compare
     * it with a count taken earlier or with a running total.
     */
    static int logs(String tag, String prefix) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper's due work until done, for 5 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks done before each 50 ms sleep, then runs whatever the main looper has due. After
        // 100 rounds, about 5 s, it returns without failing, so callers assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** init(), the OAID poll on the main looper until activation goes out, then its end. */
    static void activate(TrackingMgr mgr, Context context) throws InterruptedException {
        // Counts are taken before init so that lines from an earlier activation in the same test
        // cannot end the waits.
        int sent = logs(TAG, "request:/app/activate.tracking");
        int finished = logs(TAG, "finishReqActivate");
        mgr.init(context);
        // Up to 16 rounds. Each sleeps 50 ms and advances the main looper's clock by 200 ms, which
        // runs delayed posts such as the OAID poll, until a new activation request is logged: at
        // most 3.2 s of looper time.
        for (int i = 0; i < 16 && logs(TAG, "request:/app/activate.tracking") == sent; i++) {
            Thread.sleep(50); // the OAID stand-in answers on a thread of its own
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Then waits until the activation's reply has been handled, shown by a new
        // finishReqActivate line.
        await(() -> logs(TAG, "finishReqActivate") > finished);
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        TrackingServer server = new TrackingServer(1001);
        // Each default can be overridden by a system property of the same name, parsed as a JSON
        // value: -Dconvert_state=1 gives the number 1, and -Dclick_params={ad_plan:'x'} gives an
        // object.
        JSONObject defaults = new JSONObject("{active_state:1,login_switch:0,custom_event_type:2,convert_type:5,"
                + "convert_state:0,click_params:{ad_account:'account-1',ad_plan:'plan-1',ad_group:'group-1',ad_idea:'idea-1'}}");
        for (Iterator<String> keys = defaults.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = System.getProperty(key);
            server.settings.put(key, value == null ? defaults.get(key) : new JSONTokener(value).nextValue());
        }
        Context context = RuntimeEnvironment.getApplication();
        // The Android id and the OAID also come from properties, with fallbacks.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("android_id", "5f3c2a1b9e8d7c60"));
        // Written back into the property so the OAID helper, which reads it on its own thread,
        // sees the default when none was given.
        System.setProperty("oaid", System.getProperty("oaid", "a1b2c3d4-0000-4e5f-8a9b-0c1d2e3f4a5b"));
        // App and channel ids default to 1001 and 3; the app id must equal the server's 1001, or
        // activation is answered with ret 1.
        startHost(context, System.getProperty("app_id", "1001"), server.host(), System.getProperty("channel_id", "3"));

        // The plugin is wrapped and login called before activation; TrackingMgrTest shows such a
        // login is held until activation ends.
        IUser user = TrackingMgr.getInst().newUserPlug(new LoggingUser());
        user.login();
        activate(TrackingMgr.getInst(), context);

        MARSDK.getInstance().onResume();
        // The condition never holds, so this always runs all 100 rounds.
        await(() -> false); // 5 s in the foreground
        MARSDK.getInstance().onPause();
        // TrackingMgrTest expects 100 to post show_ad, 27 to post register and pay result 10 to
        // post pay.
        MARSDK.getInstance().onResult(100, "ad shown");
        MARSDK.getInstance().onResult(107, "ad clicked");
        MARSDK.getInstance().onResult(27, "registered");
        MARSDK.getInstance().onPayResult(10, "paid");
        TrackingMgr.getInst().customEvent(9, "level_up", new JSONObject().put("level", 2), new TrackingReqCallback() {
            public void response(JSONObject ret) {
                System.out.println("customEvent reply: " + ret);
            }
            public void onFaild() {
                System.out.println("customEvent failed");
            }
        });
        // Ends once each logged request has a logged response, or after about 5 s.
        await(() -> logs(TAG, "response:") >= logs(TAG, "request:"));

        // Prints the bodies the server kept for these two paths only, oldest first.
        for (String path : new String[]{"/app/activate.tracking", "/app/custom_event.tracking"}) {
            for (JSONObject body : server.received(path)) {
                System.out.println("server got " + path + " " + body);
            }
        }
        server.stop();
    }
}
