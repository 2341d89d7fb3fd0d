/*
 * Delivers fetched user lists, failure messages or cancellation; UsersFragment receives search and
 * follower lists through it.
 */
package com.belsavik.socialnetwork.interfaces;

import com.belsavik.socialnetwork.model.User;

import java.util.ArrayList;

public interface OnAsyncSearchUsersListener{
    void onSearchResultReceived(ArrayList<User> users);
    void onSearchFailed(String message);
    void onSearchCanceled();
}
