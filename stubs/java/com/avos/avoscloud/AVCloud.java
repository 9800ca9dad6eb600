// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The cloud functions the app calls (getVips, search, setRead), computed from the stored rows. */
public class AVCloud {

    private static boolean productionMode = true;

    /**
     * Only stored; no call here reads it, whereas the SDK uses it to choose between the production
     * and test environments of its cloud functions.
     */
    public static void setProductionMode(boolean production) {
        productionMode = production;
    }

    /** Unknown function names fail with code 141. */
    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, final FunctionCallback<T> callback) {
        // Computes the function from the stored rows in process instead of calling the backend,
        // and still hands the result to Store.post rather than to the callback directly.
        Map<String, ?> args = params != null ? params : new HashMap<String, Object>();
        Object result = null;
        AVException error = null;
        if ("getVips".equals(name)) {
            result = getVips(args.get("userInfoId"));
        } else if ("search".equals(name)) {
            result = search(args);
        } else if ("setRead".equals(name)) {
            setRead(args.get("userInfoId"));
        } else {
            error = new AVException(141, "Cloud function not found: " + name);
        }
        final T value = (T) result;
        final AVException failure = error;
        Store.post(() -> callback.done(value, failure));
    }

    /** vip userInfomation rows, most liked first; faned tells whether userInfoId is among the fans. */
    private static List<HashMap<String, Object>> getVips(Object userInfoId) {
        List<AVObject> vips = new ArrayList<>();
        for (AVObject row : Store.rows("userInfomation")) {
            if (row.getBoolean("vip")) {
                vips.add(row);
            }
        }
        vips.sort((a, b) -> Integer.compare(b.getInt("zanCount"), a.getInt("zanCount")));
        List<HashMap<String, Object>> result = new ArrayList<>();
        for (AVObject row : vips) {
            Object fans = row.fields.get("fans");
            HashMap<String, Object> vip = new HashMap<>();
            vip.put("objectId", row.objectId);
            vip.put("nickname", row.fields.get("nickname"));
            vip.put("userDesc", row.fields.get("userDesc"));
            vip.put("sex", row.fields.get("sex"));
            vip.put("headImage", row.fields.get("headImage"));
            vip.put("zanCount", row.getInt("zanCount"));
            vip.put("faned", userInfoId != null && fans instanceof Store.Relation
                    && ((Store.Relation) fans).ids.contains(userInfoId));
            result.add(vip);
        }
        return result;
    }

    /**
     * Articles whose destination, title or subtitle holds the keyword, narrowed by the optional
     * relationship kind, destination and month; newest first, after a {"hits": count} head.
     */
    private static List<HashMap<String, Object>> search(Map<String, ?> params) {
        String keyword = params.get("query") == null ? "" : params.get("query").toString();
        Object kind = params.get("relationship");
        Object destination = params.get("destination");
        Object month = params.get("month");
        Set<String> kindIds = new HashSet<>();
        for (AVObject relationship : Store.rows("Relationship")) {
            if (Store.matches(relationship.fields.get("kind"), kind)) {
                kindIds.add(relationship.objectId);
            }
        }
        List<AVObject> hits = new ArrayList<>();
        for (AVObject article : Store.rows("Article")) {
            boolean found = contains(article, "destination", keyword) || contains(article, "title", keyword)
                    || contains(article, "subtitle", keyword);
            if (found && (kind == null || pointsInto(article.fields.get("relationship"), kindIds))
                    && (destination == null || destination.equals(article.fields.get("destination")))
                    && (month == null || Store.matches(article.fields.get("month"), month))) {
                hits.add(article);
            }
        }
        hits.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
        List<HashMap<String, Object>> result = new ArrayList<>();
        HashMap<String, Object> head = new HashMap<>();
        head.put("hits", hits.size());
        result.add(head);
        for (AVObject article : hits) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("objectId", article.objectId);
            for (String key : new String[] {"title", "subtitle", "background", "startedAt", "relationshipstring", "destination"}) {
                item.put(key, article.fields.get(key));
            }
            item.put("duration", article.getInt("duration"));
            item.put("month", article.getInt("month"));
            Object author = article.fields.get("authorinformation");
            AVObject authorRow = author instanceof Store.Pointer
                    ? Store.row(((Store.Pointer) author).className, ((Store.Pointer) author).objectId) : null;
            if (authorRow != null && authorRow.fields.get("headImage") != null) {
                item.put("authorHead", authorRow.fields.get("headImage"));
            }
            result.add(item);
        }
        return result;
    }

    /** Marks every Message of that userInfomation id as read. */
    private static void setRead(Object userInfoId) {
        for (AVObject message : Store.rows("Message")) {
            if (userInfoId != null && userInfoId.equals(message.fields.get("userinformation"))) {
                message.fields.put("flag", true);
                message.updatedAt = new Date();
            }
        }
    }

    private static boolean contains(AVObject row, String key, String keyword) {
        Object value = row.fields.get(key);
        return value instanceof String && ((String) value).contains(keyword);
    }

    private static boolean pointsInto(Object value, Collection<String> ids) {
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (pointsInto(item, ids)) {
                    return true;
                }
            }
        }
        return value instanceof Store.Pointer && ids.contains(((Store.Pointer) value).objectId);
    }
}
