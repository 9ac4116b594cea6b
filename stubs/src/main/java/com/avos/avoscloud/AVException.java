// Stands in for the LeanCloud SDK (a sign-in and cloud-storage service that cannot be had here).
package com.avos.avoscloud;

/** An error from the service, carrying its numeric code. */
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
