package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the lock SDK's lock server (tests and examples only), on this machine's port that
 * the app's lope_server_url setting names: it keeps locks, answers the lock set (locks by id) and
 * lock queries (locks by mac), and keeps the access records it receives. Answers carry "code" 0.
 */
public class LockServer extends HttpStandIn {
    public static final int PORT = 18731;

    private final Map<String, JSONObject> locks = new ConcurrentHashMap<>();
    public final List<JSONObject> accessRecords = new CopyOnWriteArrayList<>();

    public void addLock(String id, String mac, String password, int devType, int devId, int fwVersion) {
        try {
            locks.put(id, new JSONObject().put("id", id).put("mac", mac).put("password", password)
                    .put("devType", devType).put("devId", devId).put("fwVersion", fwVersion));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int start() throws Exception {
        return start(PORT, false);
    }

    @Override
    protected String answer(String method, String path, Map<String, String> params, String authorization) {
        try {
            JSONObject request = new JSONObject(params.getOrDefault("json", "{}"));
            JSONArray found = new JSONArray();
            switch (path) {
                case "/lock/list": {
                    JSONArray ids = request.getJSONArray("ids");
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject lock = locks.get(ids.getString(i));
                        if (lock != null) {
                            found.put(lock);
                        }
                    }
                    return new JSONObject().put("code", 0).put("locks", found).toString();
                }
                case "/lock/query": {
                    JSONArray macs = request.getJSONArray("mac");
                    for (JSONObject lock : locks.values()) {
                        for (int i = 0; i < macs.length(); i++) {
                            if (lock.getString("mac").equalsIgnoreCase(macs.getString(i))) {
                                found.put(lock);
                            }
                        }
                    }
                    return new JSONObject().put("code", 0).put("locks", found).toString();
                }
                case "/access/upload": {
                    JSONArray records = request.getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        accessRecords.add(records.getJSONObject(i));
                    }
                    return new JSONObject().put("code", 0).toString();
                }
                default:
                    throw new HttpError(404, "{\"code\":404}");
            }
        } catch (JSONException e) {
            throw new HttpError(400, "{\"code\":400}");
        }
    }
}
