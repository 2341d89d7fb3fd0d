/*
 * Gson model of a post read from the server's JSON, with each field bound to the server's
 * snake_case key through SerializedName. The counters and the liked flag arrive as integers, and
 * the author comes embedded as a User object.
 */
package com.belsavik.socialnetwork.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a post. The server fills in the author and whether the caller liked it.
 */
public class Post {
    /**
     * Has a getter but no setter here, so the id comes from the parsed JSON.
     */
    @SerializedName("post_id")
    private int postId;

    /**
     * Can be set here but has no getter in this class.
     */
    @SerializedName("user_id")
    private int userId;

    @SerializedName("app_id")
    private int appId;

    @SerializedName("title")
    private String title;

    @SerializedName("image")
    private String image;

    @SerializedName("parameter1")
    private String parameter1;

    @SerializedName("likes_counter")
    private int likesCounter;

    @SerializedName("shares_counter")
    private int sharesCounter;

    /**
     * Integer flag from the server; isLiked counts only 1 as true, so 0 or any other value reads
     * as not liked.
     */
    @SerializedName("liked")
    private int liked;

    @SerializedName("user")
    private User user;

    public int getPostId() {
        return postId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getParameter1() {
        return parameter1;
    }

    public void setParameter1(String parameter1) {
        this.parameter1 = parameter1;
    }

    public int getLikesCounter() {
        return likesCounter;
    }

    public void setLikesCounter(int likesCounter) {
        this.likesCounter = likesCounter;
    }

    public int getSharesCounter() {
        return sharesCounter;
    }

    public void setSharesCounter(int sharesCounter) {
        this.sharesCounter = sharesCounter;
    }

    public boolean isLiked() {
        return liked == 1;
    }

    /**
     * Takes the raw integer, so a caller changing a like passes 1 or 0 to match what isLiked
     * reads.
     */
    public void setLiked(int liked) {
        this.liked = liked;
    }

    public User getUser() {
        return user;
    }
}
