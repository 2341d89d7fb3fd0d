/*
 * Reports an asynchronous operation's code and message on success or failure, or cancellation.
 */
package com.belsavik.socialnetwork.interfaces;

public interface OnAsyncCompleteListener{
    void onCompleted(int code, String message);
    void onFailed(int code, String message);
    void onCanceled();
}
