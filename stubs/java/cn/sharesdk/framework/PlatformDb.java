// Plain stand-in for ShareSDK's PlatformDb (share/sign-in service not rebuilt): the account the client app would hand over; empty unless filled (e.g. by a test).
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> data = new LinkedHashMap<>();

    public synchronized String get(String key) {
        return data.get(key);
    }

    public synchronized void put(String key, String value) {
        data.put(key, value);
    }

    public String getUserId() {
        return get("userID");
    }

    /** The account as one JSON object. */
    public synchronized String exportData() {
        return new JSONObject(data).toString();
    }

    synchronized HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(data);
    }
}
