// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
