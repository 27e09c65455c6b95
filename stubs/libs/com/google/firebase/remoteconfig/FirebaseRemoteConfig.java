// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. Instead of Firebase's servers it
// fetches from its own small store, a static map that the program's start or a test fills (for
// example company code -> back-end URL). As in the library, fetched values are used only once
// activated; getString returns the active value, else the default, else "". State changes at
// once; the returned Tasks are complete and call their listeners on the main thread.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    /** The store fetches read from: the values the "server" holds. */
    private static final Map<String, String> STORE = new ConcurrentHashMap<>();
    private static volatile boolean fetchFails = false;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched = null;
    private Map<String, String> active = new HashMap<>();
    private boolean fetchedActivated = false;
    private long lastFetchMillis = 0;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Puts a value into the store that fetches read. */
    public static void setStoreValue(String key, String value) {
        STORE.put(key, value);
    }

    /** Empties the store that fetches read. */
    public static void clearStore() {
        STORE.clear();
    }

    /** Makes later fetches fail (as without network) or succeed. */
    public static void setFetchFails(boolean fails) {
        fetchFails = fails;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        this.defaults = values;
        return Tasks.forResult(null);
    }

    /**
     * Fetches the store's values unless the last fetch is younger than the given interval, in
     * which case the values fetched then are kept.
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        if (fetchFails) {
            return Tasks.forException(new Exception("Remote Config fetch failed: the store cannot be reached."));
        }
        long now = System.currentTimeMillis();
        if (fetched == null || now - lastFetchMillis >= minimumFetchIntervalInSeconds * 1000L) {
            Map<String, String> values = new HashMap<>(STORE);
            if (!values.equals(fetched)) {
                fetched = values;
                fetchedActivated = false;
            }
            lastFetchMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; true when that changed the active values' source. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetchedActivated) {
            return Tasks.forResult(false);
        }
        active = new HashMap<>(fetched);
        fetchedActivated = true;
        return Tasks.forResult(true);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch(settings.getMinimumFetchIntervalInSeconds());
        if (!fetch.isSuccessful()) {
            return Tasks.forException(fetch.getException());
        }
        return activate();
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }
}
