// Stand-in for the tracking server: a small HTTP server on 127.0.0.1 at a free port. It serves one
// app, answers activation and custom events, and keeps each JSON body it gets.
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer {

    private static final String[] IDENTIFIERS = {"android_id", "oaid", "imei"};
    /** What activation answers besides device_id and channel_id. */
    public final JSONObject settings = new JSONObject();
    private final int appId;
    private final HttpServer http;
    private final List<String> paths = new ArrayList<>();
    private final List<JSONObject> bodies = new ArrayList<>();
    private final Map<String, Long> deviceIds = new HashMap<>();
    private long nextDeviceId = 100000;

    public TrackingServer(int appId) throws IOException, JSONException {
        this.appId = appId;
        for (String key : new String[]{"active_state", "login_switch", "custom_event_type", "convert_type", "convert_state"}) {
            settings.put(key, 0);
        }
        settings.put("click_params", new JSONObject());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The bodies posted to path so far, oldest first. */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(path)) {
                found.add(bodies.get(i));
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(path, body);
            if (reply == null) {
                status = 404;
                reply = "{}";
            }
        } catch (JSONException e) {
            status = 400;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String path, JSONObject body) throws JSONException {
        paths.add(path);
        bodies.add(body);
        JSONObject data;
        if (path.equals("/app/activate.tracking")) {
            if (body.optInt("app_id") != appId) {
                return new JSONObject().put("ret", 1).put("msg", "unknown app").toString();
            }
            data = new JSONObject(settings.toString());
            data.put("device_id", deviceId(body));
            data.put("channel_id", body.optInt("channel_id", 0));
        } else if (path.equals("/app/custom_event.tracking")) {
            data = new JSONObject();
            data.put("convert_state", body.optInt("event_type") == 5 ? 1 : 0);
            data.put("convert_skip", 0);
        } else {
            return null;
        }
        return new JSONObject().put("ret", 0).put("data", data).toString();
    }

    /** The same id for a device known by any of its identifiers, a new one for a new device. */
    private long deviceId(JSONObject body) {
        Long id = null;
        for (String key : IDENTIFIERS) {
            String value = body.optString(key, null);
            if (value != null && id == null) {
                id = deviceIds.get(key + ":" + value);
            }
        }
        if (id == null) {
            id = nextDeviceId++;
        }
        for (String key : IDENTIFIERS) {
            String value = body.optString(key, null);
            if (value != null) {
                deviceIds.put(key + ":" + value, id);
            }
        }
        return id;
    }
}
