/*
 * Reports an asynchronous single-user request with the User, a failure message, or cancellation.
 */
package com.belsavik.socialnetwork.interfaces;

import com.belsavik.socialnetwork.model.User;

public interface OnAsyncUserCompleteListener{
    void onCompleted(User user);
    void onFailed(String message);
    void onCanceled();
}
