// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * A query over one class's stored rows. Results are fresh copies of the rows, in a mutable list.
 */
public class AVQuery<T extends AVObject> {

    private final String className;
    private final List<Predicate<AVObject>> conditions = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();   // keys, each newest/largest first
    private List<String> selectedKeys;

    // Set for AVRelation.getQuery(): the rows are those the owner's relation holds when run.
    AVObject relationOwner;
    String relationKey;

    public AVQuery(String className) {
        this.className = className;
    }

    /** Equal value; an AVObject compares as a pointer; a list field matches by any element. */
    public AVQuery<T> whereEqualTo(final String key, final Object value) {
        conditions.add(row -> Store.matches(row.valueOf(key), value));
        return this;
    }

    public AVQuery<T> whereExists(final String key) {
        conditions.add(row -> row.valueOf(key) != null);
        return this;
    }

    public AVQuery<T> whereDoesNotExist(final String key) {
        conditions.add(row -> row.valueOf(key) == null);
        return this;
    }

    /** The field's value (or, for a list field, any element) is one of the given values. */
    public AVQuery<T> whereContainedIn(final String key, final Collection<?> values) {
        conditions.add(row -> {
            if (values != null) {
                for (Object value : values) {
                    if (Store.matches(row.valueOf(key), value)) {
                        return true;
                    }
                }
            }
            return false;
        });
        return this;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        orders.add(key);
        return this;
    }

    /** Results carry only these keys, plus objectId and createdAt. */
    public AVQuery<T> selectKeys(Collection<String> keys) {
        selectedKeys = new ArrayList<>(keys);
        return this;
    }

    /** Pointers are always read back from the store, so there is nothing to include. */
    public AVQuery<T> include(String key) {
        return this;
    }

    public void findInBackground(final FindCallback<T> callback) {
        final List<T> results = find();
        Store.post(() -> callback.done(results, null));
    }

    @SuppressWarnings("unchecked")
    List<T> find() {
        String queried = className;
        Collection<String> ids = null;
        if (relationKey != null) {
            AVObject owner = Store.row(relationOwner.className, relationOwner.objectId);
            Object stored = owner == null ? null : owner.fields.get(relationKey);
            if (!(stored instanceof Store.Relation)) {
                return new ArrayList<>();
            }
            queried = ((Store.Relation) stored).className;
            ids = ((Store.Relation) stored).ids;
        }
        List<AVObject> rows = new ArrayList<>();
        for (AVObject row : Store.rows(queried)) {
            if (ids == null || ids.contains(row.objectId)) {
                boolean ok = true;
                for (Predicate<AVObject> condition : conditions) {
                    ok = ok && condition.test(row);
                }
                if (ok) {
                    rows.add(row);
                }
            }
        }
        rows.sort(this::compare);
        List<T> results = new ArrayList<>();
        for (AVObject row : rows) {
            results.add((T) row.copyOut(selectedKeys));
        }
        return results;
    }

    private int compare(AVObject a, AVObject b) {
        for (String key : orders) {
            int result = Store.compareValues(b.valueOf(key), a.valueOf(key));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
