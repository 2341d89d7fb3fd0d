/*
 * Provides static entry points for a host app: loading a list of related applications, showing the
 * user's picture, sharing a post, and registering the device for push messages. The app list is
 * fetched with NetworkTasks.AppsListTask, cached through SharedData.saveApps and drawn as a
 * clickable list. Sharing fills a Post, uploads an optional image first and then creates the post.
 * A logged-out share, or a failed client share, goes to SignInActivity.signInAndPost, with its
 * image parked in postBitmap so sharePost can resume it. The push registration ID is kept in
 * shared preferences together with the app version it was made for.
 */
package com.belsavik.socialnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belsavik.socialnetwork.adapters.ApplicationMenuAdapter;
import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.interfaces.OnAsyncAppsCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncImageUploadListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncPostCompleteListener;
import com.belsavik.socialnetwork.model.Application;
import com.belsavik.socialnetwork.model.Post;
import com.belsavik.socialnetwork.utils.NetworkTasks;
import com.belsavik.socialnetwork.utils.URLConnector;
import com.belsavik.socialnetwork.utils.Utils;
import com.belsavik.socialnetwork.views.CircleTransform;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call in Activity onCreate
 * SocialNetwork.initializeNetwork(this);
 * <p/>
 * Get application list
 * SocialNetwork.loadAppsList(this, (LinearLayout) findViewById(R.id.view_holder));
 * <p/>
 * Show profile picture
 * SocialNetwork.showProfileImage(this, (ImageView) findViewById(R.id.profile_image));
 * <p/>
 * Create a new post and upload string, bitmap and category id
 * SocialNetwork.share(this, str, bitmap, CATEGORY_ID);
 * When user is not logged in this method opens the sign-in screen to login/signup.
 * <p/>
 * On destroy clear the pending bitmap
 * SocialNetwork.postBitmap = null;
 */
public class SocialNetwork {
    /**
     * Holds the pending image between share and sharePost, so it survives the trip through
     * sign-in. Inside this class it is only ever replaced, never set to null, so the host clears
     * it.
     */
    public static Bitmap postBitmap = null;

    // Sender constants
    private static final int SENDER_LIBRARY = 1;
    /**
     * SENDER_LIBRARY marks posts resumed by sharePost, whose activity is finished after a failure.
     * SENDER_CLIENT marks posts from share, which go back to the sign-in flow on failure.
     */
    private static final int SENDER_CLIENT = 2;

    public static String getName(Context context) {
        return context.getResources().getString(R.string.social_network_name);
    }

    public static Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.ic_muslims_live_logo);
    }

    public static void initializeNetwork(final Activity context) {
        // When offline, the network is skipped entirely and saved data is loaded through
        // PostsActivity.readFile.
        if (Utils.isOnline(context)) {
            final Dialog progressDialog = Utils.getProgressDialog(context);
            progressDialog.show();
            NetworkTasks.AppsListTask task = new NetworkTasks.AppsListTask(context, new OnAsyncAppsCompleteListener() {
                @Override
                public void onAppsCompleted(ArrayList<Application> appArr) {
                    // Push registration is attempted only after a successful list fetch, once the
                    // list has been saved.
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    SharedData.createInstance().saveApps(appArr);
                    sendGCMID(context);
                }

                @Override
                public void onAppsFailed(String message) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // A failed fetch still saves an empty list, and no push registration is
                    // attempted in that case.
                    SharedData.createInstance().saveApps(new ArrayList<Application>());
                }

                @Override
                public void onAppsCanceled() {

                }
            });
            task.execute();
        } else {
            PostsActivity.readFile(context);
        }
    }

    /**
     * Variant used by loadAppsList: it runs the same fetch, but on success it draws the list into
     * viewHolder instead of registering for push messages.
     */
    private static void initializeNetwork(final Context context, final LinearLayout viewHolder) {
        final Dialog progressDialog = Utils.getProgressDialog(context);
        progressDialog.show();
        NetworkTasks.AppsListTask task = new NetworkTasks.AppsListTask(context, new OnAsyncAppsCompleteListener() {
            @Override
            public void onAppsCompleted(ArrayList<Application> appArr) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                SharedData.createInstance().saveApps(appArr);
                fillUIList(context, SharedData.createInstance().getAppsList(), viewHolder);
            }

            @Override
            public void onAppsFailed(String message) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                SharedData.createInstance().saveApps(new ArrayList<Application>());
            }

            @Override
            public void onAppsCanceled() {

            }
        });
        task.execute();
    }

    /**
     * A non-empty cache is drawn straight away. Otherwise a fetch runs only when online, so an
     * offline device with no cache adds nothing to viewHolder.
     */
    public static void loadAppsList(Context context, LinearLayout viewHolder) {
        ArrayList<Application> appArr = SharedData.createInstance().appsList;
        if (appArr != null && !appArr.isEmpty()) {
            fillUIList(context, SharedData.createInstance().getAppsList(), viewHolder);
        } else {
            if (Utils.isOnline(context)) {
                initializeNetwork(context, viewHolder);
            }
        }
    }

    private static void fillUIList(final Context context, final ArrayList<Application> appArr, final LinearLayout viewHolder) {
        ApplicationMenuAdapter adapter;
        ListView listView;

        // Each call inflates a new list layout and appends it to viewHolder, after Utils has set
        // the list's total height.
        View listLayout = LayoutInflater.from(context).inflate(R.layout.layout_apps_list, null);
        listView = (ListView) listLayout.findViewById(R.id.apps_list);
        adapter = new ApplicationMenuAdapter(context, appArr,
                R.layout.layout_social_apps_menu_item);
        listView.setAdapter(adapter);
        Utils.setTotalHeightListView(listView);
        viewHolder.addView(listLayout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                final Application app = (Application) adapterView.getAdapter().getItem(position);
                // An installed app is launched with an intent whose action is the app's
                // main-activity string. Otherwise the store details page for its package name is
                // opened.
                if (checkAppInstalled(context, app.getPkgName())) {
                    Intent openIntent = new Intent();
                    openIntent.setAction(app.getMainActivity());
                    context.startActivity(openIntent);
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=" + app.getPkgName())));
                }

            }
        });
    }

    /**
     * Logs the Base64 of the SHA digest for each signing certificate. A missing package or digest
     * algorithm ends the method with nothing further logged.
     */
    public static void printKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ex) {

        }
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is how absence is detected.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * share
     *
     * @param context app context object
     * @param str     text message
     * @param pic     bitmap
     * @param catId   category id
     */
    public static void share(final Activity context, String str, Bitmap pic, String catId) {
        // postBitmap is set before the login check, so the image is already parked if the post has
        // to go through sign-in.
        final Post post = new Post();
        postBitmap = pic;
        post.setUserId(SharedData.createInstance().getUserID(context));
        post.setTitle(str);

        if (SharedData.createInstance().isLoggedIn(context)) {
            // The app ID comes from the SharedData entry matching this host's package name. If no
            // entry matches, the post goes out without one.
            Application app = SharedData.createInstance().getAppForPackage(context.getPackageName());
            if (app != null)
                post.setAppId(app.getAppId());

            post.setParameter1(catId);

            if (pic != null) {
                // The upload key is derived from the user ID, but the post records the image name
                // returned by the upload, not this key.
                String imgKey = Utils.getPicKeyPost(SharedData.createInstance().getUserID(context));
                uploadPostImage(context, post, pic, imgKey, SENDER_CLIENT);
            } else {
                createPost(context, post, SENDER_CLIENT);
            }

        } else {
            // signInAndPost receives only the post; the image travels separately in postBitmap.
            postBitmap = pic;
            SignInActivity.signInAndPost(context, post);
        }
    }

    /**
     * Resumes a post after sign-in. The image comes from postBitmap instead of a parameter, and
     * SENDER_LIBRARY makes a failure finish the calling activity instead of going through sign-in
     * again.
     */
    static void sharePost(final Activity context, Post post) {
        Bitmap pic = postBitmap;
        post.setUserId(SharedData.createInstance().getUserID(context));

        if (SharedData.createInstance().isLoggedIn(context)) {
            Application app = SharedData.createInstance().getAppForPackage(context.getPackageName());
            if (app != null)
                post.setAppId(app.getAppId());

            if (pic != null) {
                String imgKey = Utils.getPicKeyPost(SharedData.createInstance().getUserID(context));
                uploadPostImage(context, post, pic, imgKey, SENDER_LIBRARY);
            } else {
                createPost(context, post, SENDER_LIBRARY);
            }
        } else {
            postBitmap = pic;
            SignInActivity.signInAndPost(context, post);
        }
    }

    /**
     * The upload runs first, and createPost is called with the same sender only when the upload
     * succeeds.
     */
    private static void uploadPostImage(final Activity context, final Post post, final Bitmap bitmap, String imgKey, final int sender) {
        final Dialog dialog = Utils.getProgressDialog(context);
        OnAsyncImageUploadListener listener = new OnAsyncImageUploadListener() {
            @Override
            public void onImageUpload(String imgName) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                post.setImage(imgName);
                createPost(context, post, sender);
            }

            @Override
            public void onUploadFailed(String message) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // A library post ends by closing its activity. A client post is sent through
                // sign-in again with the bitmap put back in postBitmap, so sharePost can retry the
                // upload.
                if (sender == SENDER_LIBRARY)
                    context.finish();
                else if (sender == SENDER_CLIENT) {
                    postBitmap = bitmap;
                    SignInActivity.signInAndPost(context, post);
                }
            }

            @Override
            public void onUploadCanceled() {

            }
        };

        NetworkTasks.uploadImage(context, imgKey, bitmap, listener);
    }

    private static void createPost(final Activity context, final Post post, final int sender) {
        final Dialog dialog = Utils.getProgressDialog(context);
        OnAsyncPostCompleteListener listener = new OnAsyncPostCompleteListener() {
            @Override
            public void onPostCompleted(String message) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (sender == SENDER_LIBRARY)
                        context.finish();
                }
            }

            @Override
            public void onPostFailed(String message) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // Failure mirrors the upload case: library posts close the activity, and client
                // posts go back through sign-in.
                if (sender == SENDER_LIBRARY)
                    context.finish();
                else if (sender == SENDER_CLIENT) {
                    SignInActivity.signInAndPost(context, post);
                }
            }

            @Override
            public void onPostCanceled() {

            }
        };
        // The dialog is shown just before the task starts, and either completion callback
        // dismisses it.
        NetworkTasks.CreatePostTask task = new NetworkTasks.CreatePostTask(context, post, listener);
        dialog.show();
        task.execute();
    }

    public static void showProfileImage(final Context context, ImageView image) {
        // A null image view is ignored. For a logged-in user, the stored picture URL and user type
        // select the path through Utils.getPicPath. The default drawable shows while loading and
        // on error, and the result goes through CircleTransform.
        if (image != null) {
            if (SharedData.createInstance().isLoggedIn(context)) {
                String picUrl = SharedData.createInstance().getPicUrl(context);
                int userType = SharedData.createInstance().getUserType(context);
                Picasso.with(context).load(Utils.getPicPath(picUrl, userType)).fit().centerInside()
                        .error(R.drawable.profile_default).placeholder(R.drawable.profile_default)
                        .transform(new CircleTransform()).into(image);
            } else {
                image.setImageResource(R.mipmap.ic_muslims_live);
            }

            // Tapping the picture opens the sign-in screen whether or not the user is logged in.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, SignInActivity.class));
                }
            });
        }
    }

    //======================== GCM Registration ========================//

    private static void sendGCMID(Activity context) {
        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (checkPlayServices(context)) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String regid = getRegistrationId(context);

            Log.v("GCM ID:", regid);
            // An empty ID means none is stored or it was stored under another app version, and
            // either case triggers a new registration. A non-empty ID is only logged.
            if (regid.isEmpty()) {
                registerInBackground(context);
            }
        }
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = Utils.getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("GCM", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = Utils.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCM", "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static boolean checkPlayServices(Activity context) {
        // Any result other than SUCCESS returns false. A user-recoverable problem shows the Play
        // Services error dialog with Utils.PLAY_SERVICES_RESOLUTION_REQUEST, and anything else
        // finishes the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context, Utils.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("GCM", "This device is not supported.");
                context.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The ID is saved together with the current app version, which getRegistrationId checks later.
     * commit writes synchronously, and its only caller here runs inside doInBackground.
     */
    private static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = Utils.getPreferences(context);
        int appVersion = Utils.getAppVersion(context);
        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    private static void registerInBackground(final Context context) {
        // The dialog is shown on the calling thread before the task starts. onPostExecute
        // dismisses it after both the registration and the backend call have finished.
        final Dialog progressDialog = Utils.getProgressDialog(context);
        progressDialog.show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    String SENDER_ID = context.getString(R.string.gcm_sender_id);
                    String regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    // Send gcm to server, and save it in local data once the server has it
                    if (sendRegistrationIdToBackend(regid, context))
                        storeRegistrationId(context, regid);

                } catch (IOException ex) {
                    // An IOException from the registration becomes a logged message, and nothing
                    // is stored.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.v("GCM ID", msg);

                if (progressDialog != null)
                    progressDialog.dismiss();

            }
        }.execute(null, null, null);
    }

    /**
     * Sends the device ID, plus the app ID when SharedData knows this package, and counts the
     * reply as success when its JSON has a success key, whatever that key's value. A
     * JSONException, including one from an unparsable reply, returns false.
     */
    static boolean sendRegistrationIdToBackend(String gcmId, Context context) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("device_id", gcmId);

            // app_id
            Application app = SharedData.createInstance().getAppForPackage(context.getPackageName());
            if (app != null)
                jsonObj.put("app_id", app.getAppId());

            Log.v("GCM Request", jsonObj.toString());

            String response = URLConnector.sendJSONPostRequest(context,
                    "https://api.socialapp.example/add_device.php", jsonObj);
            Log.v("GCM Registration", response);
            return new JSONObject(response).has("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
