// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud.feedback;

import android.content.Context;

/** Hands out this agent's feedback thread. */
public class FeedbackAgent {

    private final FeedbackThread thread = new FeedbackThread();

    public FeedbackAgent(Context context) {
    }

    public FeedbackThread getDefaultThread() {
        return thread;
    }
}
