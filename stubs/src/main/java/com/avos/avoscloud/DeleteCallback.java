// Stands in for the LeanCloud SDK (a sign-in and cloud-storage service that cannot be had here).
package com.avos.avoscloud;

/** Called on the main thread when the request has finished; the exception is null on success. */
public abstract class DeleteCallback {

    public abstract void done(AVException e);
}
