// Stands in for the LeanCloud SDK (a sign-in and cloud-storage service that cannot be had here):
// accounts are rows of the "_User" class in this process and the signed-in user is kept in memory
// only.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

/** An account; the signed-in one is shared through getCurrentUser until logOut. */
public class AVUser extends AVObject {

    static final String CLASS_NAME = "_User";
    /** Passwords by objectId, kept apart from the readable fields. */
    static final Map<String, String> passwords = new HashMap<>();
    static AVUser currentUser;

    private String password;

    public AVUser() {
        super(CLASS_NAME);
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }

    /** Creates the account (202 if the username is taken, 203 if the email is) and signs it in. */
    public void signUpInBackground(final SignUpCallback callback) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                // A missing username or password is not refused here, while the real service
                // refuses both.
                if (findId("username", get("username")) != null) {
                    callback.done(new AVException(202, "Username has already been taken."));
                } else if (get("email") != null && findId("email", get("email")) != null) {
                    callback.done(new AVException(203, "Email has already been taken."));
                } else {
                    save();
                    passwords.put(getObjectId(), password);
                    currentUser = AVUser.this;
                    callback.done(null);
                }
            }
        });
    }

    /** Signs in (211 for an unknown username, 210 for a wrong password). */
    public static void logInInBackground(final String username, final String password,
                                         final LogInCallback<AVUser> callback) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                String id = findId("username", username);
                if (id == null) {
                    callback.done(null, new AVException(211, "Could not find user."));
                } else if (!passwords.get(id).equals(password)) {
                    callback.done(null, new AVException(210, "The username and password mismatch."));
                } else {
                    AVUser user = new AVUser();
                    user.objectId = id;
                    user.fields.putAll(classRows(CLASS_NAME).get(id));
                    currentUser = user;
                    callback.done(user, null);
                }
            }
        });
    }

    /** Accepts a reset for a known email (205 for an unknown one); no mail is sent from here. */
    public static void requestPasswordResetInBackground(final String email,
                                                        final RequestPasswordResetCallback callback) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                if (findId("email", email) == null) {
                    callback.done(new AVException(205, "No user found for this email."));
                } else {
                    callback.done(null);
                }
            }
        });
    }

    /** The objectId of the account whose field equals the value, or null. */
    static String findId(String key, Object value) {
        for (Map.Entry<String, Map<String, Object>> row : classRows(CLASS_NAME).entrySet()) {
            if (value != null && value.equals(row.getValue().get(key))) return row.getKey();
        }
        return null;
    }
}
