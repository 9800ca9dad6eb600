// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
