/*
 * Reports an asynchronous post operation's success or failure message, or its cancellation.
 */
package com.belsavik.socialnetwork.interfaces;

public interface OnAsyncPostCompleteListener{
    void onPostCompleted(String message);
    void onPostFailed(String message);
    void onPostCanceled();
}
