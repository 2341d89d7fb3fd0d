/*
 * Reports an asynchronous application-list load: the fetched list, a failure message, or
 * cancellation.
 */
package com.belsavik.socialnetwork.interfaces;

import com.belsavik.socialnetwork.model.Application;

import java.util.ArrayList;

public interface OnAsyncAppsCompleteListener{
    void onAppsCompleted(ArrayList<Application> apps);
    void onAppsFailed(String message);
    void onAppsCanceled();

}
