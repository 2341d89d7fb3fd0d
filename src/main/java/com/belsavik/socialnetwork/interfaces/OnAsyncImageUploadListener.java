/*
 * Reports an image upload's resulting URL, a failure message, or cancellation.
 */
package com.belsavik.socialnetwork.interfaces;

public interface OnAsyncImageUploadListener{
    void onImageUpload(String url);
    void onUploadFailed(String message);
    void onUploadCanceled();
}
