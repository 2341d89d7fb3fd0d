/*
 * Keeps one shared, process-wide holder for the signed-in user's session data and in-memory
 * caches, such as posts per type, profiles and the list of known applications. Session fields such
 * as token, user id, user type and picture URL are written to and read from the preferences
 * returned by Utils.getPreferences. Each getter first checks isLoggedIn and falls back to a
 * default when no token is stored. Callers reach the holder through createInstance, which creates
 * it on first use. logout clears the stored session keys and drops the instance, so the next
 * createInstance starts with empty caches.
 */
package com.belsavik.socialnetwork.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsavik.socialnetwork.model.Application;
import com.belsavik.socialnetwork.model.Post;
import com.belsavik.socialnetwork.model.Profile;
import com.belsavik.socialnetwork.model.User;
import com.belsavik.socialnetwork.utils.Utils;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashMap;

public class SharedData {
    private static SharedData instance = null;
    public AccessToken accessToken;
    public User user;
    public ArrayList<Application> appsList;
    /**
     * Cached post lists keyed by post type; PostsFragment reads and replaces entries here so a
     * list survives view recreation.
     */
    public HashMap<Integer, ArrayList<Post>> posts = new HashMap<>();
    public HashMap<Integer, Profile> profiles = new HashMap<>();

    /**
     * Lookup indexes rebuilt by saveApps; both stay empty until saveApps runs, so lookups return
     * null before then.
     */
    private HashMap<String, Application> appsPackageMap = new HashMap<>();
    private HashMap<Integer, Application> appsIdMap = new HashMap<>();
    public Profile profile = new Profile();

    private SharedData() {

    }

    /**
     * Creates the holder on first call and returns the same object after that, until logout or
     * createInstance(SharedData) replaces it.
     */
    public static SharedData createInstance() {
        if (instance == null) {
            instance = new SharedData();
        }
        return instance;
    }

    /**
     * Replaces the held instance outright with the argument, including null, which makes the next
     * no-arg call build a fresh one.
     */
    public static SharedData createInstance(SharedData data) {
        instance = data;
        return instance;
    }

    public boolean isLoggedIn(Context context) {
        // Login state depends only on a stored "token" key, so the other keys are treated as
        // absent whenever it is missing.
        return (Utils.getPreferences(context).contains("token"));
    }

    /**
     * Returns 0 both when logged out and when logged in without a stored "userID".
     */
    public int getUserID(Context context) {
        if (isLoggedIn(context)) {
            return Utils.getPreferences(context).getInt("userID", 0);
        } else
            return 0;
    }

    public String getToken(Context context) {
        if (isLoggedIn(context)) {
            return Utils.getPreferences(context).getString("token", "000");
        } else
            return "";
    }

    public String getPicUrl(Context context) {
        if (isLoggedIn(context)) {
            return Utils.getPreferences(context).getString("pic_url", "https://api.socialapp.example/images/noimage.png");
        } else {
            return "https://api.socialapp.example/images/noimage.png";
        }
    }

    public boolean isLocalUser(Context context) {
        if (isLoggedIn(context)) {
            // False when logged out or when the stored type differs from Utils.USER_TYPE_LOCAL; a
            // missing type reads as 0.
            return (Utils.getPreferences(context).getInt("employeeType", 0) == Utils.USER_TYPE_LOCAL);
        } else {
            return false;
        }
    }

    public int getUserType(Context context) {
        if (isLoggedIn(context)) {
            return Utils.getPreferences(context).getInt("employeeType", 0);
        } else
            return 0;
    }

    public void logout(Context context) {
        SharedPreferences sharedPreferences = Utils.getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("token");
        editor.remove("userID");
        editor.remove("username");
        editor.remove("employeeType");
        editor.remove("pic_url");
        editor.remove("login_name");
        editor.remove("login_password");
        // commit writes synchronously before returning, so the keys are gone before the instance
        // is dropped.
        editor.commit();
        // Callers that still hold the old reference keep its caches; only later createInstance
        // calls see a new object.
        instance = null;
    }

    /**
     * Requires user to be set first, since every value is read from it.
     */
    public void savePrefs(Context context) {
        SharedPreferences sharedPreferences = Utils.getPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", user.getUserToken());
        editor.putInt("userID", user.getUserId());
        editor.putString("username", user.getEmail());
        editor.putInt("employeeType", user.getUserType());
        editor.putString("pic_url", user.getPicUrl());
        editor.commit();
    }

    public void saveLoginPrefs(Context context, String username, String password) {
        SharedPreferences sharedPreferences = Utils.getPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_name", username);
        // The password is not kept on the device; nothing reads it back.
        editor.remove("login_password");
        editor.commit();
    }

    /**
     * The list is copied and both maps are rebuilt from scratch. When two apps share an id or
     * package name, the map keeps the later one while appsList keeps both.
     */
    public void saveApps(ArrayList<Application> list) {
        appsIdMap = new HashMap<>();
        appsPackageMap = new HashMap<>();
        appsList = new ArrayList<>(list);
        for (Application app : list) {
            appsIdMap.put(app.getAppId(), app);
            appsPackageMap.put(app.getPkgName(), app);
        }
    }

    public Application getAppForId(int id) {
        return appsIdMap.get(id);
    }

    public Application getAppForPackage(String pkgName) {
        return appsPackageMap.get(pkgName);
    }

    public ArrayList<Application> getAppsList() {
        return appsList;
    }
}
