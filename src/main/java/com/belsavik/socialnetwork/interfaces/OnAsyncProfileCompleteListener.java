/*
 * Reports an asynchronous profile request with the Profile, a failure message, or cancellation.
 */
package com.belsavik.socialnetwork.interfaces;

import com.belsavik.socialnetwork.model.Profile;

public interface OnAsyncProfileCompleteListener{
    void onProfileCompleted(Profile profile);
    void onProfileFailed(String message);
    void onProfileCanceled();
}
