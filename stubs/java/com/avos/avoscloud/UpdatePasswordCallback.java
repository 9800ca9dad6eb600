// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback {
    public abstract void done(AVException e);
}
