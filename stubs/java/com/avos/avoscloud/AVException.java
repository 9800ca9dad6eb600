// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

/** A failed backend call: a code (e.g. 210, 211, 213, 603, 141) and a message. */
public class AVException extends Exception {

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
