// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud.feedback;

/** One feedback comment written by the user. */
public class Comment {

    private final String content;

    public Comment(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
