// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

/**
 * A relation field of one object. add/remove wait on the owner object and are applied by its
 * save; getQuery() returns the related objects as stored.
 */
public class AVRelation<T extends AVObject> {

    private final AVObject owner;
    private final String key;

    AVRelation(AVObject owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public void add(T object) {
        owner.changeRelation(key, object, true);
    }

    public void remove(T object) {
        owner.changeRelation(key, object, false);
    }

    /** A query over the target class, limited to the related ids; empty for a relation never written. */
    public AVQuery<T> getQuery() {
        AVQuery<T> query = new AVQuery<>(null);
        query.relationOwner = owner;
        query.relationKey = key;
        return query;
    }
}
