package com.belsavik.socialnetwork.interfaces;

import com.belsavik.socialnetwork.model.Post;

import java.util.ArrayList;

/**
 * postsType tells the caller which list the posts belong to.
 */
public interface OnAsyncPostsFetchedListener{
    void onPostsReceivedSuccess(ArrayList<Post> posts, int postsType);
    void onPostsReceivedFailed(String message);
    void onPostsCanceled();
}
