package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the community server (the configured SERVER_IP / SERVER_PORT; tests and examples
 * only): a small working replacement for /msp/mobile/* and the pass-through /api/lapp/ram/*. It
 * keeps visitors, visitor history, identities and card numbers per room (both filled by the
 * host), the outdoor device per unit code, device tokens and sub-accounts with their device
 * permissions in memory, and answers
 * {"Status":..,"Description":..,"Params":..} (Status 200 when done).
 */
public class CommunityServer extends HttpStandIn {
    private static final String[] VISITOR_FIELDS = {"visitorID", "visitorName", "visitorSex", "phoneNumber",
            "carNumber", "visitorIdentityID", "isVip", "visitorPopulation", "reason", "startTime", "endTime",
            "code", "registerID", "credentials", "credentialstype", "orderID", "operateType"};

    public final Map<String, List<String>> cards = new ConcurrentHashMap<>();
    /** The visitor identities, each {"identityID":..,"identityName":..}. */
    public final JSONArray identities = new JSONArray();
    public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    private final Map<String, String> outdoors = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> visitors = new LinkedHashMap<>();
    private final List<JSONObject> history = new ArrayList<>();
    private final Map<String, SubAccount> accounts = new ConcurrentHashMap<>();
    private int nextOrder = 1;

    /** A visitor sub-account of the video platform. */
    private static class SubAccount {
        String id;
        String name;
        String token;
        final Set<String> resources = ConcurrentHashMap.newKeySet();
    }

    @Override
    protected synchronized String answer(String method, String path, Map<String, String> params, String authorization) {
        try {
            if (path.startsWith("/msp/mobile/")) {
                if (empty(params.get("sign"))) {
                    return status(401, "签名缺失", null);
                }
                return mobile(path.substring("/msp/mobile/".length()), params);
            }
            if (path.startsWith("/api/lapp/ram/")) {
                if (empty(params.get("accessToken"))) {
                    return status(401, "accessToken为空", null);
                }
                return ram(path.substring("/api/lapp/ram/".length()), params);
            }
            throw new HttpError(404, "{\"Status\":404,\"Description\":\"not found\"}");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String mobile(String name, Map<String, String> params) throws JSONException {
        switch (name) {
            case "getPersonCardList":
                return status(200, "成功", new JSONArray(cards.getOrDefault(params.get("roomId"), new ArrayList<>())));
            case "sendDeviceToken":
                deviceTokens.put(params.get("phone"), params.get("tokenID"));
                return status(200, "成功", new JSONObject());
            case "getOutdoorByUnitCode": {
                String serial = outdoors.get(String.valueOf(params.get("unitCode")));
                return serial == null ? status(404, "该单元没有门口机", null)
                        : status(200, "成功", new JSONObject().put("deviceSerial", serial));
            }
            case "addOutdoor":
                outdoors.put(params.get("unitCode"), params.get("deviceSerial"));
                return status(200, "成功", new JSONObject());
            case "delOutdoor":
                if (!outdoors.remove(String.valueOf(params.get("unitCode")), params.get("deviceSerial"))) {
                    return status(404, "门口机不存在", null);
                }
                return status(200, "成功", new JSONObject());
            case "visitorAppoint": {
                JSONObject visitor = new JSONObject();
                for (String field : VISITOR_FIELDS) {
                    visitor.put(field, params.getOrDefault(field, ""));
                }
                if (empty(params.get("orderID"))) {
                    visitor.put("orderID", "O" + nextOrder++);
                }
                visitors.put(visitor.getString("orderID"), visitor);
                return status(200, "成功", new JSONObject().put("orderID", visitor.getString("orderID")));
            }
            case "cancelVisitorAppoint": {
                JSONObject visitor = visitors.remove(String.valueOf(params.get("orderID")));
                if (visitor == null) {
                    return status(404, "预约不存在", null);
                }
                history.add(visitor);
                return status(200, "成功", new JSONObject());
            }
            case "getVisitorList":
                return page(new ArrayList<>(visitors.values()), params);
            case "getHistoryVisitor":
                return page(history, params);
            case "getIdentityList":
                return status(200, "成功", identities);
            default:
                throw new HttpError(404, "{\"Status\":404,\"Description\":\"not found\"}");
        }
    }

    private String ram(String name, Map<String, String> params) throws JSONException {
        if (name.equals("account/create")) {
            SubAccount account = new SubAccount();
            account.id = UUID.randomUUID().toString().replace("-", "");
            account.name = params.get("accountName");
            accounts.put(account.id, account);
            return status(200, "成功", new JSONObject().put("accountId", account.id));
        }
        if (name.equals("account/get")) {
            for (SubAccount account : accounts.values()) {
                if (params.get("accessToken").equals(account.token)) {
                    return status(200, "成功", new JSONObject().put("accountId", account.id)
                            .put("accountName", account.name).put("resources", new JSONArray(account.resources)));
                }
            }
            return status(401, "accessToken无效", null);
        }
        SubAccount account = accounts.get(String.valueOf(params.get("accountId")));
        if (account == null) {
            return status(404, "子账号不存在", null);
        }
        switch (name) {
            case "token/get":
                account.token = "sub." + UUID.randomUUID();
                return status(200, "成功", new JSONObject().put("accessToken", account.token));
            case "statement/add": {
                JSONArray resources = new JSONObject(params.get("statement")).getJSONArray("Resource");
                for (int i = 0; i < resources.length(); i++) {
                    account.resources.add(resources.getString(i));
                }
                return status(200, "成功", new JSONObject());
            }
            case "statement/delete":
                if (!account.resources.remove("dev:" + params.get("deviceSerial"))) {
                    return status(404, "没有该设备的权限", null);
                }
                return status(200, "成功", new JSONObject());
            default:
                throw new HttpError(404, "{\"Status\":404,\"Description\":\"not found\"}");
        }
    }

    private static String page(List<JSONObject> all, Map<String, String> params) throws JSONException {
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("curPage", "1")));
        int size = Math.max(1, Integer.parseInt(params.getOrDefault("numPerPage", "10")));
        JSONArray list = new JSONArray();
        Iterator<JSONObject> it = all.stream().skip((long) (page - 1) * size).limit(size).iterator();
        while (it.hasNext()) {
            list.put(it.next());
        }
        return status(200, "成功", new JSONObject().put("total", all.size()).put("list", list));
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String status(int status, String description, Object params) throws JSONException {
        JSONObject result = new JSONObject().put("Status", status).put("Description", description);
        if (params != null) {
            result.put("Params", params);
        }
        return result.toString();
    }
}
