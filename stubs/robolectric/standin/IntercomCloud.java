package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the intercom cloud (api.hik-cloud.com, a server that commands devices; tests and
 * examples only). Plain: client-credentials tokens with a lifetime, the video account's app key and token, and
 * per device the call state (idle, ring, onCall) that call signals change, remote unlocks counted.
 * The test JVM maps the host to 127.0.0.1; start it on port 443.
 */
public class IntercomCloud extends HttpStandIn {
    private static final String ACTIONS = "/api/v1/community/visualintercom/actions/";

    public final String ezAppKey = "ez-" + UUID.randomUUID().toString().substring(0, 8);
    public final String ezAccessToken = "at." + UUID.randomUUID();
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    /** Issued tokens and when each runs out. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    public volatile long tokenLifetimeMillis = 7_200_000;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    /** One intercom device (door station) and its current call. */
    public static class Device {
        public volatile String callStatus = "idle";
        public volatile String callId = "";
        public volatile String roomNum = "";
        public volatile int unlocks;
    }

    public void addClient(String clientId, String secret) {
        clients.put(clientId, secret);
    }

    public Device addDevice(String serial) {
        return devices.computeIfAbsent(serial, s -> new Device());
    }

    /** The device calls a room: its call starts ringing. */
    public void ring(String serial, String callId, String roomNum) {
        Device device = addDevice(serial);
        device.callId = callId;
        device.roomNum = roomNum;
        device.callStatus = "ring";
    }

    /** The device side ends its call. */
    public void deviceHangUp(String serial) {
        addDevice(serial).callStatus = "idle";
    }

    @Override
    protected String answer(String method, String path, Map<String, String> params, String authorization) {
        try {
            if (path.equals("/oauth/token")) {
                String secret = clients.get(String.valueOf(params.get("client_id")));
                if (secret == null || !secret.equals(params.get("client_secret"))
                        || !"client_credentials".equals(params.get("grant_type"))) {
                    throw new HttpError(401, "{\"error\":\"invalid_client\"}");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, System.currentTimeMillis() + tokenLifetimeMillis);
                return new JSONObject().put("access_token", token).put("token_type", "Bearer ")
                        .put("expires_in", tokenLifetimeMillis / 1000).toString();
            }
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || tokens.getOrDefault(authorization.substring(7), 0L) <= System.currentTimeMillis()) {
                throw new HttpError(401, "{\"code\":\"401\",\"message\":\"unauthorized\",\"success\":false}");
            }
            if (path.equals("/v1/ezviz/account/info") && method.equals("GET")) {
                return result("200", "操作成功", new JSONObject().put("appKey", ezAppKey).put("token", ezAccessToken));
            }
            if (!path.startsWith(ACTIONS)) {
                throw new HttpError(404, "{\"error\":\"not found\"}");
            }
            Device device = devices.get(String.valueOf(params.get("deviceSerial")));
            if (device == null) {
                return result("60020", "设备不存在", null);
            }
            switch (path.substring(ACTIONS.length())) {
                case "getVideoIntercomCallStatus":
                    return result("200", "操作成功", new JSONObject().put("callStatus", device.callStatus));
                case "dialing/get":
                    return result("200", "操作成功", new JSONObject().put("callStatus", device.callStatus)
                            .put("callId", device.callId).put("roomNum", device.roomNum));
                case "remoteControl":
                    // Only the count rises here: no device is reached and no door opens.
                    device.unlocks++;
                    return result("200", "操作成功", null);
                case "sendVideoIntercomCallSignal":
                    return signal(device, params.get("cmdType"));
                default:
                    throw new HttpError(404, "{\"error\":\"not found\"}");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String signal(Device device, String cmdType) throws JSONException {
        String from = device.callStatus;
        String to = "answer".equals(cmdType) && from.equals("ring") ? "onCall"
                : "reject".equals(cmdType) && from.equals("ring") ? "idle"
                : "hangUp".equals(cmdType) && !from.equals("idle") ? "idle" : null;
        if (to == null) {
            return result("60021", "当前通话状态不支持该信令", null);
        }
        device.callStatus = to;
        return result("200", "操作成功", null);
    }

    private static String result(String code, String message, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject().put("code", code).put("message", message)
                .put("success", code.equals("200"));
        if (data != null) {
            result.put("data", data);
        }
        return result.toString();
    }
}
