// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of "_User". Passwords are kept apart from the row (Store.passwords), so they never come
 * back in query results.
 */
public class AVUser extends AVObject {

    private String password;

    public AVUser() {
        super("_User");
    }

    /** The signed-in user, kept in memory until logOut or the next AVOSCloud.initialize. */
    public static AVUser getCurrentUser() {
        return Store.currentUser;
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    void saveNow() {
        super.saveNow();
        if (password != null) {
            Store.passwords.put(objectId, password);
            password = null;
        }
    }

    /** Fails with 202 when the username is taken; on success this becomes the current user. */
    public void signUpInBackground(final SignUpCallback callback) {
        AVObject taken = findUser(getUsername());
        final AVException error = taken != null && !taken.objectId.equals(objectId)
                ? new AVException(202, "Username has already been taken.") : null;
        if (error == null) {
            saveNow();
            Store.currentUser = this;
        }
        Store.post(() -> callback.done(error));
    }

    /** 211 for an unknown username, 210 for a wrong password; on success sets the current user. */
    public static void logInInBackground(String username, String password, final LogInCallback<AVUser> callback) {
        AVObject row = findUser(username);
        final AVUser user;
        final AVException error;
        if (row == null) {
            user = null;
            error = new AVException(211, "Could not find user.");
        } else if (password == null || !password.equals(Store.passwords.get(row.objectId))) {
            user = null;
            error = new AVException(210, "The username and password mismatch.");
        } else {
            user = (AVUser) row.copyOut(null);
            error = null;
            Store.currentUser = user;
        }
        Store.post(() -> callback.done(user, error));
    }

    /** Signs in the user whose authData holds this platform and user id, or signs up a new one. */
    public static void loginWithAuthData(AVThirdPartyUserAuth auth, final LogInCallback<AVUser> callback) {
        AVUser found = null;
        for (AVObject row : Store.rows("_User")) {
            Object authData = row.fields.get("authData");
            Object entry = authData instanceof Map ? ((Map<?, ?>) authData).get(auth.snsType) : null;
            if (entry instanceof Map && auth.userId.equals(((Map<?, ?>) entry).get("uid"))) {
                found = (AVUser) row.copyOut(null);
                break;
            }
        }
        if (found == null) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("uid", auth.userId);
            entry.put("access_token", auth.accessToken);
            entry.put("expires_at", auth.expiredAt);
            Map<String, Object> authData = new LinkedHashMap<>();
            authData.put(auth.snsType, entry);
            found = new AVUser();
            found.setUsername(auth.snsType + "_" + Store.newId().substring(0, 12));
            found.put("authData", authData);
            found.saveNow();
        }
        final AVUser user = found;
        Store.currentUser = user;
        Store.post(() -> callback.done(user, null));
    }

    public static void logOut() {
        Store.currentUser = null;
    }

    /** 213 when no user has this phone as username or mobilePhoneNumber; else logs a reset code. */
    public static void requestPasswordResetBySmsCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        final AVException error;
        if (findUserByPhone(phone) == null) {
            error = new AVException(213, "Could not find user with this mobile phone number.");
        } else {
            String code = Store.newCode();
            Store.resetCodes.put(phone, code);
            Log.i(Store.TAG, "Reset code for " + phone + ": " + code);
            error = null;
        }
        Store.post(() -> callback.done(error));
    }

    /** 603 for a code that was not sent; else the phone's user gets the new password. */
    public static void resetPasswordBySmsCodeInBackground(String code, String newPassword, final UpdatePasswordCallback callback) {
        String phone = null;
        for (Map.Entry<String, String> entry : Store.resetCodes.entrySet()) {
            if (entry.getValue().equals(code)) {
                phone = entry.getKey();
            }
        }
        AVObject row = phone == null ? null : findUserByPhone(phone);
        final AVException error;
        if (row == null) {
            error = new AVException(603, "Invalid SMS code.");
        } else {
            Store.resetCodes.remove(phone);
            Store.passwords.put(row.objectId, newPassword);
            error = null;
        }
        Store.post(() -> callback.done(error));
    }

    private static AVObject findUser(String username) {
        for (AVObject row : Store.rows("_User")) {
            if (username != null && username.equals(row.fields.get("username"))) {
                return row;
            }
        }
        return null;
    }

    private static AVObject findUserByPhone(String phone) {
        for (AVObject row : Store.rows("_User")) {
            if (phone != null && (phone.equals(row.fields.get("username")) || phone.equals(row.fields.get("mobilePhoneNumber")))) {
                return row;
            }
        }
        return null;
    }

    /** A third-party sign-in: the platform's token and expiry, its name (weixin, qq, weibo) and user id. */
    public static class AVThirdPartyUserAuth {
        final String accessToken;
        final String expiredAt;
        final String snsType;
        final String userId;

        public AVThirdPartyUserAuth(String accessToken, String expiredAt, String snsType, String userId) {
            this.accessToken = accessToken;
            this.expiredAt = expiredAt;
            this.snsType = snsType;
            this.userId = userId;
        }
    }
}
