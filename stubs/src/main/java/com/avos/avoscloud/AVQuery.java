// Stands in for the LeanCloud SDK (a sign-in and cloud-storage service that cannot be had here):
// queries run over the objects saved in this process.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Finds or deletes the saved objects of one class whose fields equal all the given values. */
public class AVQuery<T extends AVObject> {

    private final String className;
    private final Map<String, Object> conditions = new LinkedHashMap<>();
    /** The service's default page size. */
    private int limit = 100;

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                List<T> found = new ArrayList<>();
                for (String id : matchingIds()) {
                    AVObject object = new AVObject(className);
                    object.objectId = id;
                    object.fields.putAll(AVObject.classRows(className).get(id));
                    found.add((T) object);
                }
                // Never passes an error, while the real query can fail, for example with no
                // network.
                callback.done(found, null);
            }
        });
    }

    public void deleteAllInBackground(final DeleteCallback callback) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Map<String, Object>> rows = AVObject.classRows(className);
                for (String id : matchingIds()) rows.remove(id);
                callback.done(null);
            }
        });
    }

    /** Ids of the first rows (up to the limit) whose fields equal every condition. */
    private List<String> matchingIds() {
        List<String> ids = new ArrayList<>();
        Iterator<Map.Entry<String, Map<String, Object>>> rows =
                AVObject.classRows(className).entrySet().iterator();
        while (rows.hasNext() && ids.size() < limit) {
            Map.Entry<String, Map<String, Object>> row = rows.next();
            boolean matches = true;
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                Object value = row.getValue().get(condition.getKey());
                // Numbers match only when boxed alike (an Integer 5 is not a Long 5), while the
                // real service compares stored numbers by value.
                if (value == null ? condition.getValue() != null : !value.equals(condition.getValue())) {
                    matches = false;
                }
            }
            if (matches) ids.add(row.getKey());
        }
        return ids;
    }
}
