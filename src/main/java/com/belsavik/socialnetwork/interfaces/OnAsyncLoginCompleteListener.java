/*
 * Reports an asynchronous login with the signed-in User, a failure message, or cancellation.
 */
package com.belsavik.socialnetwork.interfaces;

import com.belsavik.socialnetwork.model.User;

public interface OnAsyncLoginCompleteListener{
    void onLoggedIn(User user);
    void onLoginFailed(String message);
    void onLoginCancelled();
}
