package com.belsavik.socialnetwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class URLConnectorTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void requestsReachTheServerWithTheToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject login = new JSONObject().put("email", "amina@example.com").put("password", "salaam1")
                .put("user_type", 0);
        JSONObject user = new JSONObject(URLConnector.sendJSONPostRequest(context,
                "https://api.socialapp.example/login.php", login));
        String token = user.getString("token");

        JSONObject post = new JSONObject().put("user_id", user.getInt("user_id")).put("title", "Salaam");
        String url = "https://api.socialapp.example/create_post.php";
        assertTrue(new JSONObject(URLConnector.sendJSONPostRequest(context, url, post, token)).has("success"));
        assertTrue(new JSONObject(URLConnector.sendJSONPostRequest(context, url, post, "")).has("error"));

        JSONArray apps = new JSONArray(URLConnector.sendJSONGetRequest(context,
                "https://api.socialapp.example/list_apps.php", token));
        assertTrue(apps.toString().contains("\"com.obnorel.ramadan.sehrIftaar\""));
    }

    @Test
    public void deadServerGivesNetworkError() throws Exception {
        String reply = URLConnector.sendJSONPostRequest(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:9/login.php", new JSONObject());
        assertEquals(1, new JSONObject(reply).length());
        assertTrue(new JSONObject(reply).getString("network_error").length() > 0);
    }
}
