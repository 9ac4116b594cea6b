// Stands in for the LeanCloud SDK (a sign-in and cloud-storage service that cannot be had here).
package com.avos.avoscloud;

/** Called on the main thread with the signed-in user, or with the exception that refused it. */
public abstract class LogInCallback<T extends AVUser> {

    public abstract void done(T user, AVException e);
}
