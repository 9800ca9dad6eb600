// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> objects, AVException e);
}
