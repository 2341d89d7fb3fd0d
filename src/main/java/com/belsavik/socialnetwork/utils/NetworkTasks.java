/*
 * Wraps each call to the backend in its own task. uploadImage posts form data through
 * AsyncHttpClient. Each nested AsyncTask builds its JSON body in the constructor, sends it from
 * doInBackground and turns the reply into one listener callback in onPostExecute. Every request
 * except login attaches the token from SharedData. Replies are checked for "network_error" first,
 * then "error", then the task's success shape, and anything else becomes the generic server error
 * text. A null background result becomes the cannot-connect message.
 */
package com.belsavik.socialnetwork.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.belsavik.socialnetwork.R;
import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.interfaces.OnAsyncAppsCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncImageUploadListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncLoginCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncPostCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncPostsFetchedListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncProfileCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncSearchUsersListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncUserCompleteListener;
import com.belsavik.socialnetwork.model.Application;
import com.belsavik.socialnetwork.model.Post;
import com.belsavik.socialnetwork.model.Profile;
import com.belsavik.socialnetwork.model.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTasks {
    /**
     * Compresses the bitmap to JPEG at quality 50, Base64-encodes the bytes and posts them with
     * the given file name as form fields, so bitmap must not be null. The outcome reaches the
     * listener only through the handler callbacks below.
     */
    public static void uploadImage(
            final Context context,
            String imageName,
            Bitmap bitmap,
            final OnAsyncImageUploadListener listener) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        // The encoded text travels as an ordinary form field, so the server receives the image as
        // a string rather than as a file part.
        String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);


        RequestParams params = new RequestParams();
        params.put("filename", imageName);
        params.put("image", encodedImage);

        AsyncHttpClient client = new AsyncHttpClient();
        // The stored token is sent as the whole Authorization value, with no scheme prefix added
        // here.
        client.addHeader("Authorization", SharedData.createInstance().getToken(context));

        String url = "https://api.socialapp.example/upload_image.php";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is expected to be a JSON object. A body with "image" is a success, and
                // any other is a failure, with the "error" text when there is one.
                String responseBody = new String(response);
                Log.v("Image Name", responseBody);
                try {
                    JSONObject json = new JSONObject(responseBody);
                    if (json.has("image")) {
                        listener.onImageUpload(json.getString("image"));
                    } else if (json.has("error")) {
                        listener.onUploadFailed(json.getString("error"));
                    } else {
                        // A JSON object with neither key is still a failure, reported with the
                        // generic server message.
                        listener.onUploadFailed(context.getString(R.string.error_on_server));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object ends up here, and the parser's message
                    // itself becomes the failure text.
                    listener.onUploadFailed(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Only status 500 counts as a server error. Every other failure, including other
                // HTTP error codes, is shown as a connection problem.
                if (statusCode == 500) {
                    listener.onUploadFailed(context.getString(R.string.error_on_server));
                } else {
                    listener.onUploadFailed(context.getString(R.string.cannot_connect_to_server));
                }
            }
        });
    }

    /**
     * Fetches the app list with an authorized GET and delivers it as Application objects. The task
     * takes no parameters, so it is started with a plain execute().
     */
    public static class AppsListTask extends AsyncTask<Void, Void, String> {
        Context context;
        OnAsyncAppsCompleteListener listener;

        public AppsListTask(Context context, OnAsyncAppsCompleteListener
                listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null if the request throws, because the catch is empty. onPostExecute then
            // reports a connection failure.
            String json = null;
            try {
                json = URLConnector.sendJSONGetRequest(context, "https://api.socialapp.example/list_apps.php",
                        SharedData.createInstance().getToken(context));
                Log.v("Apps Response", json);
            } catch (Exception e) {

            }
            return json;
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread after doInBackground. An empty array gives an empty list and
            // still counts as success.
            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Gson gson = new GsonBuilder().create();
                    ArrayList<Application> appList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element is turned back into text for Gson, which maps its keys
                        // through the SerializedName annotations on Application.
                        Application app = gson.fromJson(jsonObject.toString(), Application.class);
                        appList.add(app);
                    }
                    // The list is handed over only after every element has parsed. One bad element
                    // sends the whole reply to the error path below.
                    listener.onAppsCompleted(appList);

                } catch (JSONException | JsonSyntaxException e) {
                    // A reply that is not an array of apps is read again as an error object. If it
                    // has neither error key, or is not JSON at all, it is reported as a server
                    // error.
                    e.printStackTrace();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // network_error is checked before error, so a body holding both reports
                        // the network_error text.
                        if (jsonObject.has("network_error")) {
                            listener.onAppsFailed(jsonObject.getString("network_error"));
                        } else if (jsonObject.has("error")) {
                            listener.onAppsFailed((jsonObject.getString("error")));
                        } else {
                            listener.onAppsFailed(context.getResources().getString(R.string.error_on_server));
                        }
                    } catch (Exception ex) {
                        listener.onAppsFailed(context.getResources().getString(R.string.error_on_server));
                    }
                }

            } else {
                listener.onAppsFailed(context.getResources().getString(R.string.cannot_connect_to_server));
            }

        }
    }

    /**
     * Posts {"user_id": userId} to a URL chosen by the caller and returns the users listed in the
     * reply. One class can therefore serve any endpoint that takes a user id and answers with an
     * array of users.
     */
    public static class FollowersListTask extends AsyncTask<Void, Void, String> {
        Context context;
        JSONObject json;
        OnAsyncSearchUsersListener listener;
        String url;

        public FollowersListTask(Context context, int userId, String url, OnAsyncSearchUsersListener
                listener) {
            this.context = context;
            this.listener = listener;
            json = new JSONObject();
            this.url = url;
            try {
                json.put("user_id", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = null;
            try {
                // Same background step as AppsListTask but with a POST body. Any exception leaves
                // the result null.
                json = URLConnector.sendJSONPostRequest(context,
                        url, this.json,
                        SharedData.createInstance().getToken(context));
                Log.v("JSON Followers Response", json);
            } catch (Exception e) {

            }
            return json;
        }

        @Override
        protected void onPostExecute(String response) {
            // Reads the reply exactly as AppsListTask does, but maps elements to User and reports
            // through the search listener.
            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Gson gson = new GsonBuilder().create();
                    ArrayList<User> users = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        User user = gson.fromJson(jsonObject.toString(), User.class);
                        users.add(user);
                    }
                    listener.onSearchResultReceived(users);

                } catch (JSONException | JsonSyntaxException e) {
                    e.printStackTrace();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("network_error")) {
                            listener.onSearchFailed(jsonObject.getString("network_error"));
                        } else if (jsonObject.has("error")) {
                            listener.onSearchFailed((jsonObject.getString("error")));
                        } else {
                            listener.onSearchFailed(context.getResources().getString(R.string.error_on_server));
                        }
                    } catch (Exception ex) {
                        listener.onSearchFailed(context.getResources().getString(R.string.error_on_server));
                    }
                }

            } else {
                listener.onSearchFailed(context.getResources().getString(R.string.cannot_connect_to_server));
            }

        }
    }

    /**
     * Builds a paged search by name on behalf of the given user. name must not be null, since
     * isEmpty is called on it before anything is sent.
     */
    public static class SearchUsersTask extends AsyncTask<Void, Void, String> {
        Context context;
        JSONObject json;
        OnAsyncSearchUsersListener listener;

        public SearchUsersTask(Context context, int userId, String name, int pageNo, OnAsyncSearchUsersListener
                listener) {
            this.context = context;
            this.listener = listener;
            json = new JSONObject();
            try {
                json.put("user_id", userId);
                // An empty query is sent as a fixed default search term
                if (name.isEmpty()) {
                    name = "sys";
                }
                json.put("name", name);
                json.put("page_no", pageNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = null;
            try {
                json = URLConnector.sendJSONPostRequest(context,
                        "https://api.socialapp.example/search_user.php", this.json,
                        SharedData.createInstance().getToken(context));
                Log.v("JSON Post Response", json);
            } catch (Exception e) {

            }
            return json;
        }

        @Override
        protected void onPostExecute(String response) {
            // Parsing matches FollowersListTask, so both tasks feed the same
            // OnAsyncSearchUsersListener methods with the same failure texts.
            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Gson gson = new GsonBuilder().create();
                    ArrayList<User> users = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        User user = gson.fromJson(jsonObject.toString(), User.class);
                        users.add(user);
                    }
                    listener.onSearchResultReceived(users);

                } catch (JSONException | JsonSyntaxException e) {
                    e.printStackTrace();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("network_error")) {
                            listener.onSearchFailed(jsonObject.getString("network_error"));
                        } else if (jsonObject.has("error")) {
                            listener.onSearchFailed((jsonObject.getString("error")));
                        } else {
                            listener.onSearchFailed(context.getResources().getString(R.string.error_on_server));
                        }
                    } catch (Exception ex) {
                        listener.onSearchFailed(context.getResources().getString(R.string.error_on_server));
                    }
                }

            } else {
                listener.onSearchFailed(context.getResources().getString(R.string.cannot_connect_to_server));
            }

        }
    }

    /**
     * Requests one page of posts filtered by user, post type and app. The page number is returned
     * alongside the posts.
     */
    public static class GetListPostsTask extends AsyncTask<Void, Void, String> {
        Context context;
        JSONObject json;
        OnAsyncPostsFetchedListener listener;
        /**
         * Holds the requested page number and is used only to pass it back with the posts in
         * onPostExecute.
         */
        int page;

        public GetListPostsTask(Context context, int userId, int typeId, int pageNo, int appId,

                                OnAsyncPostsFetchedListener listener) {
            this.context = context;
            this.listener = listener;
            json = new JSONObject();
            this.page = pageNo;
            try {
                json.put("user_id", userId);
                // typeId is sent under the key post_types.
                json.put("post_types", typeId);
                json.put("app_id", appId);
                json.put("page_no", pageNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = null;
            try {
                String url = "https://api.socialapp.example/list_posts.php";

                json = URLConnector.sendJSONPostRequest(context,
                        url, this.json,
                        SharedData.createInstance().getToken(context));
                Log.v("JSON Post Response", json);
            } catch (Exception e) {

            }
            return json;
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Gson gson = new GsonBuilder().create();
                    ArrayList<Post> posts = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Post post = gson.fromJson(jsonObject.toString(), Post.class);
                        posts.add(post);
                    }
                    // Only the success callback receives the page number; the failure callbacks
                    // get just a message.
                    listener.onPostsReceivedSuccess(posts, page);

                } catch (JSONException | JsonSyntaxException e) {
                    e.printStackTrace();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("network_error")) {
                            listener.onPostsReceivedFailed(jsonObject.getString("network_error"));
                        } else if (jsonObject.has("error")) {
                            listener.onPostsReceivedFailed((jsonObject.getString("error")));
                        } else {
                            listener.onPostsReceivedFailed(context.getResources().getString(R.string.error_on_server));
                        }
                    } catch (Exception ex) {
                        listener.onPostsReceivedFailed(context.getResources().getString(R.string.error_on_server));
                    }
                }

            } else {
                listener.onPostsReceivedFailed(context.getResources().getString(R.string.cannot_connect_to_server));
            }

        }
    }

    /**
     * Posts a caller-built body to the password endpoint. A reply counts as success only when it
     * holds user_id, and it is then read into a User.
     */
    public static class ChangePasswordTask extends AsyncTask<Void, Void, JSONObject> {
        Context context;
        JSONObject json;
        OnAsyncUserCompleteListener listener;

        public ChangePasswordTask(Context context, JSONObject jsonObject, OnAsyncUserCompleteListener
                listener) {
            this.context = context;
            this.listener = listener;
            json = jsonObject;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            String json = null;
            JSONObject jsonObject = null;
            try {
                json = URLConnector.sendJSONPostRequest(context,
                        "https://api.socialapp.example/change_password.php", this.json,
                        SharedData.createInstance().getToken(context));
                Log.v("JSON Post Response", json);
                // The reply is parsed here in the background. A body that is not a JSON object
                // leaves jsonObject null and is later reported as cannot_connect_to_server, not as
                // a server error.
                jsonObject = new JSONObject(json);
            } catch (Exception e) {

            }
            return jsonObject;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask runs onCancelled instead of onPostExecute once cancel() has taken effect,
            // so a cancelled task reports onCanceled rather than a result.
            super.onCancelled();
            listener.onCanceled();
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                try {
                    // Key order decides the outcome: network_error, then error, then user_id. A
                    // body with both user_id and error is therefore a failure.
                    if (response.has("network_error")) {
                        listener.onFailed(response.getString("network_error"));
                    } else if (response.has("error")) {
                        listener.onFailed((response.getString("error")));
                    } else if (response.has("user_id")) {
                        Gson gson = new GsonBuilder().create();
                        User user =
                                gson.fromJson(response.toString(), User.class);
                        listener.onCompleted(user);
                    } else {
                        listener.onFailed(context.getResources().getString(R.string.error_on_server));
                    }
                } catch (Exception ex) {
                    // Also catches a Gson failure while reading the user body, which is reported
                    // as the generic server error.
                    listener.onFailed(context.getResources().getString(R.string.error_on_server));
                }

            } else {
                listener.onFailed(context.getResources().getString(R.string.cannot_connect_to_server));
            }

        }
    }

    /**
     * Posts any JSON body to any URL. taskId is echoed back in the success and failure callbacks,
     * so one listener can run several of these tasks and tell their replies apart.
     */
    public static class SendJSONTask extends AsyncTask<Void, Void, JSONObject> {
        Context context;
        JSONObject json;
        OnAsyncCompleteListener listener;
        int taskId;
        String url;

        public SendJSONTask(Context context, int taskId, JSONObject jsonObject, String url, OnAsyncCompleteListener
                listener) {
            this.context = context;
            this.listener = listener;
            json = jsonObject;
            this.taskId = taskId;
            this.url = url;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            String json = null;
            JSONObject jsonObject = null;
            try {
                json = URLConnector.sendJSONPostRequest(context,
                        url, this.json,
                        SharedData.createInstance().getToken(context));
                Log.v("JSON Post Response", json);
                // As in ChangePasswordTask, a body that is not a JSON object becomes null here and
                // is reported as a connection failure.
                jsonObject = new JSONObject(json);
            } catch (Exception e) {

            }
            return jsonObject;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onCanceled takes no taskId, so the listener is not told which of its tasks was
            // cancelled.
            listener.onCanceled();
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                try {
                    if (response.has("network_error")) {
                        listener.onFailed(taskId, response.getString("network_error"));
                    } else if (response.has("error")) {
                        listener.onFailed(taskId, (response.getString("error")));
                    } else if (response.has("success")) {
                        // The value under "success" is passed on as text. On Android, getString
                        // also turns a number or boolean value into its string form.
                        listener.onCompleted(taskId, response.getString("success"));
                    } else {
                        listener.onFailed(taskId, context.getResources().getString(R.string.error_on_server));
                    }
                } catch (Exception ex) {
                    listener.onFailed(taskId, context.getResources().getString(R.string.error_on_server));
                }

            } else {
                listener.onFailed(taskId, context.getResources().getString(R.string
                        .cannot_connect_to_server));
            }
        }
    }

    /**
     * Sends a new post built from a Post object. The success reply carries only a text, so no
     * created post comes back.
     */
    public static class CreatePostTask extends AsyncTask<Void, Void, JSONObject> {
        Context context;
        JSONObject json;
        OnAsyncPostCompleteListener listener;

        public CreatePostTask(Context context, Post post, OnAsyncPostCompleteListener
                listener) {
            this.context = context;
            this.listener = listener;
            Gson gson = new GsonBuilder().create();
            try {
                // Gson writes the Post to text, which is then parsed into a JSONObject. The
                // request keys are therefore whatever names Post declares for Gson.
                json = new JSONObject(gson.toJson(post));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            String json = null;
            JSONObject jsonObject = null;
            try {
                // The full request body is logged before it is sent.
                Log.v("Create Post Request", String.valueOf(this.json));
                json = URLConnector.sendJSONPostRequest(context,
                        "https://api.socialapp.example/create_post.php", this.json,
                        SharedData.createInstance().getToken(context));
                Log.v("Create Post Response", json);
                jsonObject = new JSONObject(json);
            } catch (Exception e) {

            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                try {
                    if (response.has("network_error")) {
                        listener.onPostFailed(response.getString("network_error"));
                    } else if (response.has("error")) {
                        listener.onPostFailed((response.getString("error")));
                    } else if (response.has("success")) {
                        listener.onPostCompleted(response.getString("success"));
                    } else {
                        listener.onPostFailed(context.getResources().getString(R.string.error_on_server));
                    }
                } catch (Exception ex) {
                    listener.onPostFailed(context.getResources().getString(R.string.error_on_server));
                }

            } else {
                listener.onPostFailed(context.getResources().getString(R.string
                        .cannot_connect_to_server));
            }

        }
    }

    /**
     * Sends the whole Profile, as serialized by Gson, to the cu_user endpoint.
     */
    public static class UpdateProfileTask extends AsyncTask<Void, Void, JSONObject> {
        Context context;
        JSONObject json;
        OnAsyncUserCompleteListener listener;

        public UpdateProfileTask(Context context, Profile user, OnAsyncUserCompleteListener
                listener) {
            this.context = context;
            this.listener = listener;
            Gson gson = new GsonBuilder().create();
            try {
                // Same serialize-then-parse step as CreatePostTask, so the body keys follow the
                // Gson names declared on Profile.
                json = new JSONObject(gson.toJson(user));
                Log.v("User profile", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            String json = null;
            JSONObject jsonObject = null;
            try {
                json = URLConnector.sendJSONPostRequest(context,
                        "https://api.socialapp.example/cu_user.php", this.json,
                        SharedData.createInstance().getToken(context));
                Log.v("Update Profile Response", json);
                jsonObject = new JSONObject(json);
            } catch (Exception e) {

            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                try {
                    if (response.has("network_error")) {
                        listener.onFailed(response.getString("network_error"));
                    } else if (response.has("error")) {
                        listener.onFailed((response.getString("error")));
                    } else if (response.has("user_id")) {
                        Gson gson = new GsonBuilder().create();
                        User user =
                                gson.fromJson(response.toString(), User.class);
                        listener.onCompleted(user);
                    } else {
                        listener.onFailed(context.getResources().getString(R.string.error_on_server));
                    }
                } catch (Exception ex) {
                    listener.onFailed(context.getResources().getString(R.string.error_on_server));
                }

            } else {
                listener.onFailed(context.getResources().getString(R.string.cannot_connect_to_server));
            }

        }
    }

    /**
     * Fetches one user's profile by id and reads the reply into a Profile. It also refreshes the
     * shared cached profile when the id is the signed-in user's.
     */
    public static class UserProfileTask extends AsyncTask<Void, Void, JSONObject> {
        Context context;
        JSONObject json;
        OnAsyncProfileCompleteListener listener;

        public UserProfileTask(Context context, int userId, OnAsyncProfileCompleteListener listener) {
            this.context = context;
            this.listener = listener;
            json = new JSONObject();
            try {
                json.put("user_id", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            String json = null;
            JSONObject jsonObject = null;
            try {
                json = URLConnector.sendJSONPostRequest(context,
                        "https://api.socialapp.example/view_user.php", this.json,
                        SharedData.createInstance().getToken(context));
                Log.v("Profile Response", json);
                // Parsed in the background, so a body that is not a JSON object is reported as a
                // connection failure.
                jsonObject = new JSONObject(json);
            } catch (Exception e) {

            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                try {
                    // Same key order as the other object tasks: network_error, then error, then
                    // user_id as the success marker.
                    if (response.has("network_error")) {
                        listener.onProfileFailed(response.getString("network_error"));
                    } else if (response.has("error")) {
                        listener.onProfileFailed((response.getString("error")));
                    } else if (response.has("user_id")) {
                        Gson gson = new GsonBuilder().create();
                        Profile profile =
                                gson.fromJson(response.toString(), Profile.class);
                        // Cache the profile when it belongs to the signed-in user
                        if (profile.getUserId() == SharedData.createInstance().getUserID(context)) {
                            // Later readers of SharedData.profile get this object. A profile of
                            // any other user leaves the cached one unchanged.
                            SharedData.createInstance().profile = profile;
                        }
                        // The listener is called for every parsed profile, and only after any
                        // cache write.
                        listener.onProfileCompleted(profile);
                    } else {
                        listener.onProfileFailed(context.getResources().getString(R.string.error_on_server));
                    }
                } catch (Exception ex) {
                    // Failures after parsing are logged and reported as a server error.
                    Log.v("Error", ex.toString());
                    listener.onProfileFailed(context.getResources().getString(R.string.error_on_server));
                }

            } else {
                listener.onProfileFailed(context.getResources().getString(R.string
                        .cannot_connect_to_server));
            }

        }
    }

    /**
     * Signs in with email and password as a local user. It uses the sendJSONPostRequest overload
     * without a token, so no Authorization value is sent.
     */
    public static class LoginTask extends AsyncTask<Void, Void, JSONObject> {
        private Context context;
        private OnAsyncLoginCompleteListener listener;
        private JSONObject json;

        public LoginTask(Context context, OnAsyncLoginCompleteListener listener, String email, String password) {
            this.context = context;
            this.listener = listener;
            json = new JSONObject();
            try {
                json.put("email", email);
                json.put("password", password);
                // user_type is fixed to Utils.USER_TYPE_LOCAL for this sign-in path.
                json.put("user_type", Utils.USER_TYPE_LOCAL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            String json = null;
            JSONObject jsonObject = null;
            try {
                json = URLConnector.sendJSONPostRequest(context,
                        "https://api.socialapp.example/login.php", this.json);
                Log.v("Login Response", json);
                jsonObject = new JSONObject(json);
            } catch (Exception e) {

            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                try {
                    if (response.has("network_error")) {
                        listener.onLoginFailed(response.getString("network_error"));
                    } else if (response.has("error")) {
                        listener.onLoginFailed((response.getString("error")));
                    } else if (response.has("user_id")) {
                        Gson gson = new GsonBuilder().create();
                        User user =
                                gson.fromJson(response.toString(), User.class);

                        listener.onLoggedIn(user);
                    } else {
                        listener.onLoginFailed(context.getResources().getString(R.string.error_on_server));
                    }
                } catch (Exception ex) {
                    // Covers a Gson failure on the user body as well as getString errors,
                    // reporting both as the generic server error.
                    listener.onLoginFailed(context.getResources().getString(R.string.error_on_server));
                }

            } else {
                listener.onLoginFailed(context.getResources().getString(R.string.cannot_connect_to_server));
            }

        }

        @Override
        protected void onCancelled() {
            // Reports cancellation to the listener. onPostExecute does not run for a task
            // cancelled before it finishes.
            listener.onLoginCancelled();
        }
    }
}
