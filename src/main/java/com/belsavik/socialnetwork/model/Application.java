/*
 * Holds one entry of the app list returned by the server. Gson binds each field to a snake_case
 * JSON key through SerializedName, and every field has a plain getter and setter.
 */
package com.belsavik.socialnetwork.model;

import com.google.gson.annotations.SerializedName;

public class Application {
    @SerializedName("app_id")
    private int appId;

    @SerializedName("name")
    private String name;

    @SerializedName("language")
    private String language;

    @SerializedName("pkg_name")
    private String pkgName;

    @SerializedName("main_activity")
    private String mainActivity;

    @SerializedName("store")
    private String store;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("banner_url")
    private String bannerUrl;

    /**
     * This field is read as an int. A non-integer value in the JSON makes Gson throw
     * JsonSyntaxException, which AppsListTask treats as a malformed reply.
     */
    @SerializedName("sort_order")
    private int sortOrder;

    /**
     * Gson uses this constructor to create the object before it fills the fields. A key missing
     * from the JSON leaves its field at 0 or null.
     */
    public Application() {

    }

    /**
     * Sets every field in declaration order. Several arguments are Strings, so swapping two of
     * them still compiles and silently stores values in the wrong fields.
     */
    public Application(int appId, String name, String language, String pkgName, String mainActivity, String store,
                       String iconUrl, String bannerUrl, int sortOrder) {
        this.appId = appId;
        this.name = name;
        this.language = language;
        this.pkgName = pkgName;
        this.mainActivity = mainActivity;
        this.store = store;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.sortOrder = sortOrder;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(String mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
