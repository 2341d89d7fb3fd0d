package com.belsavik.pray.library.flickr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belsavik.socialnetwork.utils.URLConnector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Blocking calls to the Flickr REST API; run them off the main thread. Results go to the caller's
 * Handler: what 0 with the ArrayList of ImageContener found, what 3 with the owner's name. Nothing
 * is posted when a call fails or finds nothing.
 */
public class FlickrManager {
    private static final int ID_METADATA_DOWNLOADED = 0;
    private static final int ID_METADATA_USER = 3;

    private static final String API_KEY = "FLICKR_API_KEY";
    private static final String REST_URL = "https://api.flickr.com/services/rest/?format=json&nojsoncallback=1&api_key="
            + API_KEY;
    private static final int PHOTOS_PER_PAGE = 20;

    public static void searchImagesByTag(Handler handler, Context context, String tag) {
        try {
            JSONObject reply = new JSONObject(URLConnector.sendJSONGetRequest(context, REST_URL
                    + "&method=flickr.photos.search&per_page=" + PHOTOS_PER_PAGE + "&tags=" + Uri.encode(tag), null));
            JSONArray photos = reply.getJSONObject("photos").getJSONArray("photo");
            ArrayList<ImageContener> images = new ArrayList<>();
            for (int i = 0; i < photos.length(); i++) {
                JSONObject photo = photos.getJSONObject(i);
                images.add(new ImageContener(photo.getString("id"), photo.getString("owner"),
                        photo.getString("secret"), photo.getString("server"), photo.getString("farm")));
            }
            if (!images.isEmpty()) {
                handler.sendMessage(Message.obtain(handler, ID_METADATA_DOWNLOADED, images));
            }
        } catch (Exception e) {
            Log.w("FlickrManager", "photo search failed: " + e);
        }
    }

    /**
     * Posts the real name of the Flickr user, or the user name when no real name is set.
     */
    public static void getOwnerInfo(Handler handler, Context context, String user) {
        try {
            JSONObject reply = new JSONObject(URLConnector.sendJSONGetRequest(context, REST_URL
                    + "&method=flickr.people.getInfo&user_id=" + Uri.encode(user), null));
            JSONObject person = reply.getJSONObject("person");
            String name = person.getJSONObject("realname").getString("_content");
            if (name.isEmpty()) {
                name = person.getJSONObject("username").getString("_content");
            }
            handler.sendMessage(Message.obtain(handler, ID_METADATA_USER, name));
        } catch (Exception e) {
            Log.w("FlickrManager", "owner info failed: " + e);
        }
    }

    /**
     * Downloads the photo, or returns null when that fails.
     */
    public static Bitmap getImage(ImageContener image) {
        try {
            InputStream in = new URL(image.getLargeUrl()).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w("FlickrManager", "photo download failed: " + e);
            return null;
        }
    }
}
