/*
 * Extends User with the extra profile fields and the follow data, so one object serves both as a
 * User and as a full profile. The setters here also write fields inherited from User (city, email,
 * user type, picture URL), which User declares protected. getName is overridden to build the name
 * from the first and last names. The follow flags arrive as integers and read as true only when
 * they equal 1.
 */
package com.belsavik.socialnetwork.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a full profile. It is sent to create (user_id 0) or update a user, and returned
 * when a profile is viewed, with the follow state as seen by the caller.
 */
public class Profile extends User {
    @SerializedName("fname")
    private String fname;

    @SerializedName("lname")
    private String lname;

    @SerializedName("country")
    private String country;

    @SerializedName("password")
    private String password;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("user_id_fb")
    private String userIdFb;

    @SerializedName("is_follower")
    private int isFollower;

    @SerializedName("is_following")
    private int isFollowing;

    @SerializedName("follower_count")
    private int followerCount;

    @SerializedName("followed_count")
    private int followedCount;

    /**
     * Returns this same object, not a copy, typed as User.
     */
    public User getUser() {
        return this;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    @Override
    public String getName() {
        // Ignores the inherited name field, and a null part is printed as "null": fname "Ann" with
        // lname null gives "Ann null".
        return fname + " " + lname;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserIdFb(String userIdFb) {
        this.userIdFb = userIdFb;
    }

    /**
     * True when this user follows the caller.
     */
    public boolean getIsFollower() {
        return isFollower == 1;
    }

    /**
     * True when the caller follows this user.
     */
    public boolean getIsFollowing() {
        return isFollowing == 1;
    }

    /**
     * Takes the raw integer; getIsFollowing reads 1 as following and any other value as not
     * following.
     */
    public void setIsFollowing(int isFollowing) {
        this.isFollowing = isFollowing;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowedCount() {
        return followedCount;
    }
}
