package com.belsavik.socialnetwork;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.model.Application;
import com.belsavik.socialnetwork.utils.URLConnector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server, clears the app's static data, waits for tasks and signs in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SocialTestBase {
    protected static final String PASSWORD = "secret1";
    private static int accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void clearSharedData() {
        // SharedData is a static singleton: it outlives a test within the same class loader.
        SharedData.createInstance(null);
    }

    /** Takes the network down until the test ends: connections go to a proxy port where nothing listens. */
    protected static void goOffline() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    @After
    public void goOnline() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Runs the main looper (and its clock) until the condition holds: tasks finish on real threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A pull to refresh: the layout shows its spinner and calls its refresh listener. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for the message dialog shown under the tag, closes it and gives its text. */
    static String dialogMessage(FragmentActivity activity, String tag) {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        String message = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        return message;
    }

    /** Sends a request to the server as the signed-in user. */
    protected static String call(String name, JSONObject request) {
        Context context = RuntimeEnvironment.getApplication();
        return URLConnector.sendJSONPostRequest(context, "https://api.socialapp.example/" + name,
                request, SharedData.createInstance().getToken(context));
    }

    protected static int userId() {
        return SharedData.createInstance().getUserID(RuntimeEnvironment.getApplication());
    }

    /** The page of the posts screen's tabs at the position, once it is made. */
    static Fragment tab(PostsActivity activity, int position) {
        String tag = "android:switcher:" + R.id.sliding_tabs_pager + ":" + position;
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment)
                .getChildFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment)
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Makes a new account on the server, as the sign-up form sends it, and gives its email. */
    protected static String newAccount() throws Exception {
        String email = "user" + (++accounts) + "." + System.nanoTime() + "@example.com";
        JSONObject profile = new JSONObject().put("user_id", 0).put("user_type", 0).put("email", email)
                .put("password", PASSWORD).put("fname", "Test").put("lname", "User")
                .put("city", "Lahore").put("country", "Pakistan");
        URLConnector.sendJSONPostRequest(null, "https://api.socialapp.example/cu_user.php", profile);
        return email;
    }

    /** Loads the server's apps list, as the app's start-up does before a social screen opens. */
    protected static void loadApps() {
        String apps = URLConnector.sendJSONGetRequest(RuntimeEnvironment.getApplication(),
                "https://api.socialapp.example/list_apps.php", null);
        SharedData.createInstance().saveApps(new Gson().fromJson(apps, new TypeToken<ArrayList<Application>>() {}.getType()));
    }

    /** Signs in through the sign-in screen, which goes on to the posts screen. */
    static SignInActivity signIn(String email, String password) {
        return signIn(null, email, password);
    }

    /** Signs in through the sign-in screen started with the intent, e.g. one that carries a post. */
    protected static SignInActivity signIn(Intent started, String email, String password) {
        loadApps();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, started).setup().get();
        ((TextView) activity.findViewById(R.id.sign_in_email)).setText(email);
        ((TextView) activity.findViewById(R.id.sign_in_password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        waitUntil(() -> activity.isFinishing() || activity.getSupportFragmentManager().findFragmentByTag("login_results") != null);
        return activity;
    }
}
