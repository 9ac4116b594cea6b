// Stands in for the LeanCloud SDK (a sign-in and cloud-storage service that cannot be had here):
// saved objects live in a map in this process.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A row of a cloud class: named fields plus the objectId given on its first save. */
public class AVObject {

    /** Saved fields by class name, then by objectId, in saving order. */
    static final Map<String, Map<String, Map<String, Object>>> store = new HashMap<>();
    private static long lastId;
    /**
     * While set, each save ends with this error and stores nothing, as with the network down
     * (tests set it); AVOSCloud.initialize clears it.
     */
    public static AVException saveError;

    final String className;
    final Map<String, Object> fields = new HashMap<>();
    String objectId;

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        return (String) fields.get(key);
    }

    public String getObjectId() {
        return objectId;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                if (saveError == null) save();
                if (callback != null) callback.done(saveError);
            }
        });
    }

    public static void saveAllInBackground(final List<? extends AVObject> objects, final SaveCallback callback) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                // Ignores saveError, so a batch always succeeds here, while the real service can
                // fail one.
                for (AVObject object : objects) object.save();
                callback.done(null);
            }
        });
    }

    /** Stores a copy of the fields under this object's id, giving it one first if it has none. */
    void save() {
        // Ids are counted up in this process as 24 hex digits, while the real service assigns them
        // itself.
        if (objectId == null) objectId = String.format(Locale.US, "%024x", ++lastId);
        classRows(className).put(objectId, new HashMap<>(fields));
    }

    static Map<String, Map<String, Object>> classRows(String className) {
        Map<String, Map<String, Object>> rows = store.get(className);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            store.put(className, rows);
        }
        return rows;
    }
}
