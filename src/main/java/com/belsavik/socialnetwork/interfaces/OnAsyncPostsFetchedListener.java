package com.belsavik.socialnetwork.interfaces;

import com.belsavik.socialnetwork.model.Post;

import java.util.ArrayList;

/**
 * page tells the caller which page of its list the posts belong to.
 */
public interface OnAsyncPostsFetchedListener{
    void onPostsReceivedSuccess(ArrayList<Post> posts, int page);
    void onPostsReceivedFailed(String message);
    void onPostsCanceled();
}
