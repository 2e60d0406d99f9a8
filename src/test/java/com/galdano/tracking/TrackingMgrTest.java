/*
 * Checks TrackingMgr end to end under Robolectric against a local TrackingServer for app 7. setUp
 * configures the host SDK and the device identifiers. Each test activates through start(), which
 * writes server settings before ExampleGame.activate, then asserts on the JSON bodies the server
 * kept or on counted log lines. relaunch builds a new manager and wrapped plugin to mimic a new
 * launch. The server, its device ids and the host SDK singleton carry over within a test, so body
 * and log counts are cumulative and expected totals grow from launch to launch.
 */
package com.galdano.tracking;

import static com.galdano.tracking.ExampleGame.await;
import static com.galdano.tracking.ExampleGame.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mar.sdk.IUser;
import com.mar.sdk.MARSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingMgrTest {

    private static final String ACTIVATE = "/app/activate.tracking";
    private static final String EVENT = "/app/custom_event.tracking";
    private Context context;
    private TrackingServer server;
    private TrackingMgr mgr;
    private IUser user;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new TrackingServer(7);
        // login_switch 1 makes a held login take the visitor sign-in, as the login test checks.
        server.settings.put("active_state", 1).put("login_switch", 1).put("convert_type", 5);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // System properties are JVM-wide, so tearDown clears this one.
        System.setProperty("oaid", "oaid-1");
        ExampleGame.startHost(context, "7", server.host(), "3");
        relaunch();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("oaid");
    }

    /** A new manager with the game's user plugin wrapped, as at a new launch. */
    private void relaunch() {
        // A new manager instead of getInst(), so nothing the old one held in memory carries over,
        // while the host SDK, the server and the app's stored preferences within this test do.
        mgr = new TrackingMgr();
        user = mgr.newUserPlug(new ExampleGame.LoggingUser());
    }

    /** Activates the manager against the server, with these settings changed first. */
    private void start(Object... settings) throws Exception {
        // Settings come as name/value pairs: start("convert_type", 4) puts 4. An odd count throws
        // at settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) {
            server.settings.put((String) settings[i], settings[i + 1]);
        }
        ExampleGame.activate(mgr, context);
    }

    /** Waits for count events at the server, then gives each as "event_type:custom_type:event_name". */
    private Set<String> events(int count) throws Exception {
        // After about 5 s it returns whatever has arrived, even if fewer than count. The set drops
        // duplicates and order, so equality compares the distinct keys only.
        await(() -> server.received(EVENT).size() >= count);
        Set<String> events = new HashSet<>();
        for (JSONObject event : server.received(EVENT)) {
            // An event with event_type 9, custom_type 0 and name "early" becomes "9:0:early".
            events.add(event.getInt("event_type") + ":" + event.getInt("custom_type") + ":" + event.getString("event_name"));
        }
        return events;
    }

    private static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void activationSendsTheIdentifiersAndKeepsTheDeviceId() throws Exception {
        // Permission and IMEI are set before start so that the activation body carries imei.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        start();
        JSONObject sent = server.received(ACTIVATE).get(0);
        assertEquals(7, sent.getInt("app_id"));
        assertEquals(3, sent.getInt("channel_id"));
        assertEquals("android", sent.getString("device_os"));
        assertEquals("imei-1", sent.getString("imei"));
        assertEquals("android-1", sent.getString("android_id"));
        assertEquals("oaid-1", sent.getString("oaid"));

        mgr.customEvent(9, "level_up", null, null);
        // Waits for the event so that its device_id can be read.
        events(1);
        assertEquals(100000, server.received(EVENT).get(0).getLong("device_id")); // the server's first device
    }

    @Test
    public void anEventBeforeActivationGoesOutAfterItWithTheIdentifiers() throws Exception {
        // Sent before start; the test expects it to be held and posted after activation, with the
        // same identifiers.
        mgr.customEvent(9, "early", null, null);
        start();
        assertEquals(set("9:0:early"), events(1));
        JSONObject sent = server.received(EVENT).get(0);
        assertEquals(7, sent.getInt("app_id"));
        assertEquals("android-1", sent.getString("android_id"));
        assertEquals("oaid-1", sent.getString("oaid"));
    }

    @Test
    public void customEventPostsItsFieldsAndHandsTheReplyToTheCallback() throws Exception {
        start();
        // A blocking queue because the reply may come on another thread. poll gives null after 5
        // s, and the getInt below then fails the test with a NullPointerException.
        LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
        mgr.customEvent(9, "level_up", new JSONObject().put("level", 2), new TrackingReqCallback() {
            public void response(JSONObject ret) {
                replies.add(ret);
            }
            public void onFaild() {
            }
        });
        JSONObject reply = replies.poll(5, TimeUnit.SECONDS);
        // ret 0 is the server's success reply.
        assertEquals(0, reply.getInt("ret"));
        assertEquals(set("9:0:level_up"), events(1));
        assertEquals(2, server.received(EVENT).get(0).getJSONObject("params").getInt("level"));
    }

    @Test
    public void customTypeEventGoesOutOnlyForAMatchingActiveUnconvertedDevice() throws Exception {
        // Rows are {active_state, convert_type, convert_state}; only {1, 5, 0} should send, and
        // the event's name is the row's digits.
        int[][] activeConvertTypeState = {{0, 5, 0}, {1, 4, 0}, {1, 5, 1}, {1, 5, 0}};
        for (int[] settings : activeConvertTypeState) {
            // Each row is a new launch; the server keeps one device id, since the identifiers
            // repeat.
            relaunch();
            start("active_state", settings[0], "convert_type", settings[1], "convert_state", settings[2], "custom_event_type", 2);
            // Type 1 never matches the custom_event_type 2 set for every row.
            mgr.customTypeEvent(1, "other type", null, null);
            mgr.customTypeEvent(2, "" + settings[0] + settings[1] + settings[2], null, null);
        }
        // Only "150", from row {1, 5, 0}, is expected, as event type 5 with custom type 2.
        assertEquals(set("5:2:150"), events(1));
        // Gives late events from other rows 300 ms to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, server.received(EVENT).size());
    }

    @Test
    public void gameResultsPostEventsAndTheCountersGoOnAtTheNextLaunch() throws Exception {
        // Four results and three expected events: 27 gives register, pay 10 gives pay, 100 gives
        // show_ad. custom_type follows the server's custom_event_type, which is 0 here.
        start("custom_event_type", 0);
        MARSDK.getInstance().onResult(27, "registered");
        MARSDK.getInstance().onPayResult(10, "paid");
        MARSDK.getInstance().onResult(100, "ad shown");
        MARSDK.getInstance().onResult(107, "ad clicked");
        assertEquals(set("1:0:register", "4:0:pay", "5:0:show_ad"), events(3));

        // Next launch with custom_event_type 1: show 106 is expected with name 2, going on from
        // the first launch's show instead of starting over.
        relaunch();
        start("custom_event_type", 1);
        MARSDK.getInstance().onResult(106, "ad shown");
        // events(4) because the three earlier events are still at the server.
        assertTrue(events(4).contains("5:1:2"));

        relaunch();
        start("custom_event_type", 3);
        // Click 108 is likewise the second click after 107, so its name is 2 again.
        MARSDK.getInstance().onResult(108, "ad clicked");
        assertTrue(events(5).contains("5:3:2"));
    }

    @Test
    public void onlineTimeIsReportedInSecondsOnce5sOfForegroundHaveBuiltUp() throws Exception {
        // Two foreground spells of 2.6 s make 5.2 s, and the 1 s pause between them is not
        // counted; the single report is expected with name 5, in whole seconds.
        start("custom_event_type", 2);
        MARSDK.getInstance().onResume();
        Thread.sleep(2600);
        MARSDK.getInstance().onPause();
        Thread.sleep(1000); // in the background
        MARSDK.getInstance().onResume();
        Thread.sleep(2600);
        MARSDK.getInstance().onPause();
        assertEquals(set("5:2:5"), events(1));
    }

    @Test
    public void aConvertedReplyReportsTheUserPropertiesOnce() throws Exception {
        // click_params here holds only ad_plan, which comes back as xt_ad_plan.
        start("custom_event_type", 1, "click_params", new JSONObject().put("ad_plan", "plan-9"));
        await(() -> logs("MARGgPlatform", "setUserProperty:") == 1); // the active device's activation
        // The server answers event type 5 with convert_state 1, which brings the second report.
        MARSDK.getInstance().onResult(100, "ad shown");
        await(() -> logs("MARGgPlatform", "setUserProperty:") == 2);
        // A second converted reply must not report again: once its response is logged, the count
        // is still 2.
        MARSDK.getInstance().onResult(100, "ad shown");
        await(() -> logs(ExampleGame.TAG, "response:" + EVENT) == 2);

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("MARGgPlatform");
        assertEquals(2, reports.size());
        // The properties are parsed as JSON after the prefix; xt_convert_state is a string, while
        // xt_channel_id is a number.
        JSONObject properties = new JSONObject(reports.get(1).msg.substring("setUserProperty:".length()));
        assertEquals("1", properties.getString("xt_convert_state"));
        assertEquals("plan-9", properties.getString("xt_ad_plan"));
        assertEquals(3, properties.getInt("xt_channel_id"));
    }

    @Test
    public void loginWaitsForActivationThenTakesThePathTheServerSets() throws Exception {
        // Before activation, nothing reaches the channel plugin.
        user.login();
        assertEquals(0, ShadowLog.getLogsForTag("ChannelUser").size());
        start();
        // login_switch 1 from setUp sends the held login to the visitor sign-in.
        await(() -> logs("MARPlatform", "visitorLogin") == 1);
        // On this path logout does not reach the plugin, and isSupportMethod is false.
        user.logout();
        assertFalse(user.isSupportMethod("logout"));
        assertEquals(1, logs("MARPlatform", "visitorLogin"));
        assertEquals(0, ShadowLog.getLogsForTag("ChannelUser").size());

        // With login_switch 0 the held login goes to the plugin, and so do logout and
        // isSupportMethod.
        relaunch();
        user.login();
        start("login_switch", 0);
        await(() -> logs("ChannelUser", "login") == 1);
        user.logout();
        assertTrue(user.isSupportMethod("logout"));
        assertEquals(1, logs("ChannelUser", "logout"));
        // Counts are cumulative: still only the one visitor sign-in from the first launch.
        assertEquals(1, logs("MARPlatform", "visitorLogin"));
    }

    @Test
    public void isTodayFirstStartAppIsTrueOnlyOnTheDaysFirstCall() {
        // Robolectric gives each test fresh storage, so the test's first call counts as the day's
        // first.
        assertTrue(TrackingMgr.isTodayFirstStartApp(context));
        assertFalse(TrackingMgr.isTodayFirstStartApp(context));
    }

    @Test
    public void activationEndsWithoutOaidOnARejectionAnErrorStatusAndWhenTheServerIsDown() throws Exception {
        // Without the property, the OAID helper reports no support, so activation goes out without
        // oaid.
        System.clearProperty("oaid");
        start();
        assertFalse(server.received(ACTIVATE).get(0).has("oaid"));

        // A non-zero ret leaves the device inactive, so the waiting login takes the plugin's path.
        ExampleGame.startHost(context, "8", server.host(), "3");
        relaunch();
        user.login();
        // The activation carries app id 8, which the server does not serve, so it gets ret 1.
        start();
        await(() -> logs("ChannelUser", "login") == 1);
        assertEquals(1, logs("ChannelUser", "login"));
        assertEquals(0, logs("MARPlatform", "visitorLogin"));

        // A status other than 200 fails the call, which ends the wait.
        ExampleGame.startHost(context, "7", server.host() + "/missing", "3");
        relaunch();
        user.login();
        // The path becomes /missing/app/activate.tracking, which the server answers with 404.
        start();
        // Login counts add up across launches: 1, then 2, then 3.
        await(() -> logs("ChannelUser", "login") == 2);
        assertEquals(2, logs("ChannelUser", "login"));

        // No server: onFaild ends the wait.
        server.stop();
        relaunch();
        user.login();
        start();
        await(() -> logs("ChannelUser", "login") == 3);
        assertEquals(3, logs("ChannelUser", "login"));
    }
}
