// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One row of a class: objectId, createdAt/updatedAt and fields. Changes (put, increment, relation
 * add/remove) stay on this object until it is saved.
 */
public class AVObject {

    final String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> fields = new LinkedHashMap<>();

    private final Set<String> dirty = new HashSet<>();
    private final Map<String, Number> increments = new HashMap<>();
    private final List<RelationChange> relationChanges = new ArrayList<>();

    private static final class RelationChange {
        final String key;
        final String className;
        final String objectId;
        final boolean add;

        RelationChange(String key, String className, String objectId, boolean add) {
            this.key = key;
            this.className = className;
            this.objectId = objectId;
            this.add = add;
        }
    }

    public AVObject(String className) {
        this.className = className;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = Store.newInstance(className);
        object.objectId = objectId;
        return object;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    /** The field's value: pointers come back as objects, relations as AVRelation, files as AVFile. */
    public Object get(String key) {
        Object value = valueOf(key);
        if (value instanceof Store.Pointer) {
            return getAVObject(key);
        }
        if (value instanceof Store.Relation) {
            return getRelation(key);
        }
        if (value instanceof List) {
            return getList(key);
        }
        return value;
    }

    public String getString(String key) {
        Object value = valueOf(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        Object value = valueOf(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public int getInt(String key) {
        Object value = valueOf(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public Date getDate(String key) {
        Object value = valueOf(key);
        return value instanceof Date ? (Date) value : null;
    }

    public AVFile getAVFile(String key) {
        Object value = fields.get(key);
        return value instanceof AVFile ? (AVFile) value : null;
    }

    /** The pointed-to object, read from the store the first time and kept on this object. */
    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key) {
        Object value = fields.get(key);
        if (value instanceof Store.Pointer) {
            // The whole target row is read here even without include(); the real SDK leaves an
            // unfetched pointer as an object that carries little more than its objectId until it
            // is fetched.
            value = Store.resolve(value);
            fields.put(key, value);
        }
        return value instanceof AVObject ? (T) value : null;
    }

    /** A copy of the list, with pointers read back as objects. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        Object value = fields.get(key);
        if (!(value instanceof List)) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (Object item : (List<?>) value) {
            list.add(Store.resolve(item));
        }
        return (List<T>) list;
    }

    /** A file field as {"url", "name"}; a map field as its JSON object; otherwise null. */
    public JSONObject getJSONObject(String key) {
        Object value = fields.get(key);
        if (value instanceof AVFile) {
            AVFile file = (AVFile) value;
            Map<String, Object> json = new LinkedHashMap<>();
            if (file.getUrl() != null) {
                json.put("url", file.getUrl());
            }
            json.put("name", file.getName());
            return new JSONObject(json);
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        return null;
    }

    public <T extends AVObject> AVRelation<T> getRelation(String key) {
        return new AVRelation<>(this, key);
    }

    public void increment(String key, Number amount) {
        Object current = fields.get(key);
        fields.put(key, Store.add(current instanceof Number ? (Number) current : null, amount));
        if (!dirty.contains(key)) {
            increments.put(key, Store.add(increments.get(key), amount));
        }
    }

    public void saveInBackground(final SaveCallback callback) {
        // The save runs at once on the calling thread and the callback always gets a null error;
        // the real SDK saves over the network and can pass an AVException when the save fails.
        saveNow();
        Store.post(() -> callback.done(null));
    }

    void changeRelation(String key, AVObject target, boolean add) {
        if (target != null && target.objectId != null) {
            relationChanges.add(new RelationChange(key, target.className, target.objectId, add));
        }
    }

    /** objectId, createdAt and updatedAt by name, else the raw field. */
    Object valueOf(String key) {
        if ("objectId".equals(key)) {
            return objectId;
        }
        if ("createdAt".equals(key)) {
            return createdAt;
        }
        if ("updatedAt".equals(key)) {
            return updatedAt;
        }
        return fields.get(key);
    }

    /** A fresh object with this row's values; keys == null copies every field. */
    AVObject copyOut(Collection<String> keys) {
        AVObject copy = createWithoutData(className, objectId);
        copy.createdAt = createdAt;
        copy.updatedAt = updatedAt;
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (keys == null || keys.contains(entry.getKey())) {
                copy.fields.put(entry.getKey(), Store.copyValue(entry.getValue()));
            }
        }
        return copy;
    }

    /** Inserts this object as a new row, or writes its changes into the stored row. */
    void saveNow() {
        Date now = new Date();
        AVObject row = Store.row(className, objectId);
        boolean isNew = row == null;
        if (isNew) {
            if (objectId == null) {
                // The id is made on the device before the row exists; with the real SDK the server
                // assigns objectId on the first save.
                objectId = Store.newId();
            }
            createdAt = now;
            row = Store.newInstance(className);
            row.objectId = objectId;
            row.createdAt = now;
            Store.insert(row);
        }
        for (String key : isNew ? new ArrayList<>(fields.keySet()) : new ArrayList<>(dirty)) {
            Object value = fields.get(key);
            row.fields.put(key, value instanceof Store.Relation ? Store.copyValue(value) : Store.toStored(value));
        }
        Set<String> changed = new LinkedHashSet<>();
        if (!isNew) {
            for (Map.Entry<String, Number> entry : increments.entrySet()) {
                Object stored = row.fields.get(entry.getKey());
                row.fields.put(entry.getKey(), Store.add(stored instanceof Number ? (Number) stored : null, entry.getValue()));
                changed.add(entry.getKey());
            }
        }
        for (RelationChange change : relationChanges) {
            Object stored = row.fields.get(change.key);
            Store.Relation relation = stored instanceof Store.Relation ? (Store.Relation) stored : new Store.Relation(change.className);
            row.fields.put(change.key, relation);
            if (change.add) {
                relation.ids.add(change.objectId);
            } else {
                relation.ids.remove(change.objectId);
            }
            changed.add(change.key);
        }
        // The stored results of increments and relation changes come back to this object.
        for (String key : changed) {
            fields.put(key, Store.copyValue(row.fields.get(key)));
        }
        row.updatedAt = now;
        updatedAt = now;
        dirty.clear();
        increments.clear();
        relationChanges.clear();
    }
}
