// Stands in for the LeanCloud SDK (a sign-in and cloud-storage service that cannot be had here).
package com.avos.avoscloud;

import java.util.List;

/** Called on the main thread with the matching objects, or with the exception that stopped the query. */
public abstract class FindCallback<T extends AVObject> {

    public abstract void done(List<T> list, AVException e);
}
