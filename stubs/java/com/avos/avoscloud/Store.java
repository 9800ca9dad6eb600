// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The backend's data, kept in memory: rows per class name, users' passwords and the pending SMS
 * codes. Rows held here are never handed out; callers get copies (AVObject.copyOut).
 */
final class Store {

    static final String TAG = "AVOSCloud";
    static final String SEED = "/avoscloud-seed.json";

    static Context context;
    static AVUser currentUser;
    static final Map<String, LinkedHashMap<String, AVObject>> classes = new HashMap<>();
    static final Map<String, String> passwords = new HashMap<>();   // user objectId -> password
    static final Map<String, String> smsCodes = new HashMap<>();    // phone -> sign-up code
    static final Map<String, String> resetCodes = new HashMap<>();  // phone -> password reset code
    private static final SecureRandom random = new SecureRandom();

    private Store() {
    }

    /** A stored reference to another row. */
    static final class Pointer {
        final String className;
        final String objectId;

        Pointer(String className, String objectId) {
            this.className = className;
            this.objectId = objectId;
        }
    }

    /** A stored relation: the target class and the related objectIds. */
    static final class Relation {
        final String className;
        final LinkedHashSet<String> ids = new LinkedHashSet<>();

        Relation(String className) {
            this.className = className;
        }
    }

    /** Empties the store and loads it again from the seed; forgets the current user and codes. */
    static void reset(Context appContext) {
        context = appContext;
        currentUser = null;
        classes.clear();
        passwords.clear();
        smsCodes.clear();
        resetCodes.clear();
        loadSeed();
    }

    static Collection<AVObject> rows(String className) {
        Map<String, AVObject> rows = classes.get(className);
        return rows == null ? Collections.<AVObject>emptyList() : rows.values();
    }

    static AVObject row(String className, String objectId) {
        Map<String, AVObject> rows = classes.get(className);
        return rows == null || objectId == null ? null : rows.get(objectId);
    }

    static void insert(AVObject row) {
        LinkedHashMap<String, AVObject> rows = classes.get(row.className);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            classes.put(row.className, rows);
        }
        rows.put(row.objectId, row);
    }

    static AVObject newInstance(String className) {
        return "_User".equals(className) ? new AVUser() : new AVObject(className);
    }

    /** 24 lower-case hex characters. */
    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            id.append(Character.forDigit(random.nextInt(16), 16));
        }
        return id.toString();
    }

    /** A 6-digit SMS code. */
    static String newCode() {
        // The code is made on the device; with the real service the server makes and texts the
        // code, and the app never sees it.
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    /** Delivers a callback on the main thread, as the real SDK does. */
    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The form a value takes in a stored row: objects become pointers. */
    static Object toStored(Object value) {
        if (value instanceof AVObject) {
            AVObject object = (AVObject) value;
            return new Pointer(object.className, object.objectId);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(toStored(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toStored(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    /** A copy of a stored value, so that changes to a handed-out object don't reach the row. */
    static Object copyValue(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copyValue(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), copyValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Relation) {
            Relation relation = new Relation(((Relation) value).className);
            relation.ids.addAll(((Relation) value).ids);
            return relation;
        }
        return value;
    }

    /** A pointer read back as a full object (a copy of its row), or an empty one if it is gone. */
    static Object resolve(Object value) {
        if (value instanceof Pointer) {
            Pointer pointer = (Pointer) value;
            AVObject row = row(pointer.className, pointer.objectId);
            return row != null ? row.copyOut(null) : AVObject.createWithoutData(pointer.className, pointer.objectId);
        }
        return value;
    }

    /** Query equality: objects compare as pointers, numbers by value, a list matches by any element. */
    static boolean matches(Object stored, Object wanted) {
        if (stored instanceof List) {
            for (Object item : (List<?>) stored) {
                if (matchesOne(item, wanted)) {
                    return true;
                }
            }
            return false;
        }
        return matchesOne(stored, wanted);
    }

    private static boolean matchesOne(Object stored, Object wanted) {
        if (wanted instanceof AVObject) {
            AVObject object = (AVObject) wanted;
            if (object.objectId == null || !(stored instanceof Pointer)) {
                return false;
            }
            Pointer pointer = (Pointer) stored;
            return object.objectId.equals(pointer.objectId) && object.className.equals(pointer.className);
        }
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored != null && stored.equals(wanted);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }

    /** a + b, kept an Integer while both are whole numbers that fit. */
    static Number add(Number a, Number b) {
        if (a == null) {
            a = 0;
        }
        if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
            return a.doubleValue() + b.doubleValue();
        }
        long sum = a.longValue() + b.longValue();
        if (sum == (int) sum) {
            return Integer.valueOf((int) sum);
        }
        return Long.valueOf(sum);
    }

    // The seed lives in stubs/resources/avoscloud-seed.json, which the build puts on the class path
    // as /avoscloud-seed.json: {"ClassName": [ {row}, ... ], ...} with typed values for pointers,
    // files, dates and relations. A _User row's "password" goes to the password table, not the row.
    private static void loadSeed() {
        try (InputStream in = Store.class.getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IllegalStateException("Seed not on the class path: " + SEED);
            }
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Iterator<String> classNames = seed.keys();
            while (classNames.hasNext()) {
                String className = classNames.next();
                JSONArray rows = seed.getJSONArray(className);
                for (int i = 0; i < rows.length(); i++) {
                    insert(seedRow(className, rows.getJSONObject(i)));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the seed " + SEED, e);
        }
    }

    private static AVObject seedRow(String className, JSONObject json) throws JSONException {
        AVObject row = newInstance(className);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = decode(json.get(key));
            if ("objectId".equals(key)) {
                row.objectId = (String) value;
            } else if ("createdAt".equals(key) || "updatedAt".equals(key)) {
                Date date = value instanceof Date ? (Date) value : parseDate((String) value);
                if ("createdAt".equals(key)) {
                    row.createdAt = date;
                } else {
                    row.updatedAt = date;
                }
            } else {
                row.fields.put(key, value);
            }
        }
        if (row.objectId == null) {
            row.objectId = newId();
        }
        if (row.createdAt == null) {
            row.createdAt = new Date();
        }
        if (row.updatedAt == null) {
            row.updatedAt = row.createdAt;
        }
        Object password = row.fields.remove("password");
        if (password != null) {
            passwords.put(row.objectId, password.toString());
        }
        return row;
    }

    private static Object decode(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.get(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            String type = json.optString("__type");
            if ("Pointer".equals(type)) {
                return new Pointer(json.getString("className"), json.getString("objectId"));
            }
            if ("File".equals(type)) {
                return new AVFile(json.getString("name"), json.getString("url"));
            }
            if ("Date".equals(type)) {
                return parseDate(json.getString("iso"));
            }
            if ("Relation".equals(type)) {
                Relation relation = new Relation(json.getString("className"));
                JSONArray ids = json.optJSONArray("objects");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    relation.ids.add(ids.getString(i));
                }
                return relation;
            }
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, decode(json.get(key)));
            }
            return map;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Date parseDate(String iso) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(iso);
        } catch (ParseException e) {
            throw new JSONException("Bad date in the seed: " + iso);
        }
    }
}
