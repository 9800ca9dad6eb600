// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
    public abstract void done(T result, AVException e);
}
