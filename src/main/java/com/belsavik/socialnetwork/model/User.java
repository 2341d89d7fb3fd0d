package com.belsavik.socialnetwork.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a user as the server returns it: after login or a profile save (with the token),
 * inside each post, and in the user lists.
 */
public class User {
    @SerializedName("user_id")
    protected int userId;

    @SerializedName("token")
    protected String userToken;

    @SerializedName("name")
    protected String name;

    @SerializedName("email")
    protected String email;

    @SerializedName("pic_url")
    protected String picUrl;

    @SerializedName("user_type")
    protected int userType;

    @SerializedName("city")
    protected String city;

    public int getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getUserType() {
        return userType;
    }

    public String getCity() {
        return city;
    }
}
