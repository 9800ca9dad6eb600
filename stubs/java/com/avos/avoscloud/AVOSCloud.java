// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

/** Start-up and the SMS codes for sign-up. The codes are logged, not sent. */
public class AVOSCloud {

    /** Every start begins from the seed: the store is loaded again, no user, no pending codes. */
    public static void initialize(Context context, String appId, String appKey) {
        Store.reset(context.getApplicationContext());
    }

    public static void requestSMSCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        String code = Store.newCode();
        Store.smsCodes.put(phone, code);
        Log.i(Store.TAG, "SMS code for " + phone + ": " + code);
        Store.post(() -> callback.done(null));
    }

    /** 603 unless the code is the one last sent to this phone; a right code is used up. */
    public static void verifyCodeInBackground(String code, String phone, final AVMobilePhoneVerifyCallback callback) {
        final AVException error;
        if (code != null && code.equals(Store.smsCodes.get(phone))) {
            Store.smsCodes.remove(phone);
            error = null;
        } else {
            error = new AVException(603, "Invalid SMS code.");
        }
        Store.post(() -> callback.done(error));
    }
}
