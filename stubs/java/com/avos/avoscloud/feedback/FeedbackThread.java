// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud.feedback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A feedback conversation, stored as one "UserFeedback" row with its contact and the contents of
 * its comments.
 */
public class FeedbackThread {

    private final AVObject row = new AVObject("UserFeedback");
    private final List<Comment> comments = new ArrayList<>();
    private final List<Comment> unsent = new ArrayList<>();
    private String contact;

    FeedbackThread() {
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void add(Comment comment) {
        comments.add(comment);
        unsent.add(comment);
    }

    /** Saves the thread's row, then reports the comments it sent, on the main thread. */
    public void sync(final SyncCallback callback) {
        final List<Comment> sent = new ArrayList<>(unsent);
        unsent.clear();
        List<String> contents = new ArrayList<>();
        for (Comment comment : comments) {
            contents.add(comment.getContent());
        }
        row.put("contact", contact);
        row.put("contents", contents);
        row.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                callback.onCommentsSend(sent, e);
            }
        });
    }

    public interface SyncCallback {
        void onCommentsSend(List<Comment> comments, AVException e);

        void onCommentsFetch(List<Comment> comments, AVException e);
    }
}
