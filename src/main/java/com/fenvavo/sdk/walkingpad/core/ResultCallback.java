/*
 * Reports an asynchronous outcome: either a typed result, or an error code with a message.
 */
package com.fenvavo.sdk.walkingpad.core;

public interface ResultCallback<T> {

    void onSuccess(T o);

    void onFailure(int code, String message);

}
