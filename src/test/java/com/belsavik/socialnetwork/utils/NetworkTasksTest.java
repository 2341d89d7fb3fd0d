/*
 * Runs the network tasks directly with listeners that write each outcome as a line in a shared
 * list. Each test then waits until the expected number of lines is in. These tests cover how
 * SendJSONTask reports an unreachable host, a server error and a success, and how
 * FollowersListTask reports an error and a list. They also check that UserProfileTask stores a
 * profile in SharedData only when it belongs to the user recorded in the preferences.
 */
package com.belsavik.socialnetwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belsavik.socialnetwork.SocialTestBase;
import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.interfaces.OnAsyncCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncProfileCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncSearchUsersListener;
import com.belsavik.socialnetwork.model.Profile;
import com.belsavik.socialnetwork.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class NetworkTasksTest extends SocialTestBase {
    /**
     * The Robolectric application serves as the context for every task.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void sendJsonTaskTellsNetworkErrorServerErrorAndSuccessApart() throws Exception {
        // Each outcome becomes "<task> success: <message>" or "<task> failed: <message>", so the
        // task number shows which request it answers.
        OnAsyncCompleteListener listener = new OnAsyncCompleteListener() {
            public void onCompleted(int task, String message) {
                results.add(task + " success: " + message);
            }

            public void onFailed(int task, String message) {
                results.add(task + " failed: " + message);
            }

            public void onCanceled() {
            }
        };
        // Nothing listens on port 9: the connector's network_error reply.
        new NetworkTasks.SendJSONTask(context, 1, new JSONObject().put("email", "amina@example.com"),
                "http://api.social.example:9/lost_password.php", listener).execute();
        // The server answers an unknown email with an error, which goes to onFailed.
        new NetworkTasks.SendJSONTask(context, 2, new JSONObject().put("email", "nobody@example.com"),
                "https://api.social.example/lost_password.php", listener).execute();
        // A known email succeeds, and the server's message goes to onCompleted.
        new NetworkTasks.SendJSONTask(context, 3, new JSONObject().put("email", "amina@example.com"),
                "https://api.social.example/lost_password.php", listener).execute();
        // waitUntil runs the main looper until all three tasks have reported.
        waitUntil(() -> results.size() == 3);
        // An unreachable port reaches onFailed with the connection's own message, e.g. "1 failed:
        // Connection refused".
        assertEquals("1 failed: Connection refused", results.get(0));
        assertEquals("2 failed: No account found for this email", results.get(1));
        assertEquals("3 success: Instructions to reset your password were sent to amina@example.com", results.get(2));
    }

    @Test
    public void userListTasksReadAnArrayOrAnError() {
        // A list result is kept as its first user's name, or "none" when it is empty.
        OnAsyncSearchUsersListener listener = new OnAsyncSearchUsersListener() {
            public void onSearchResultReceived(ArrayList<User> users) {
                results.add(users.isEmpty() ? "none" : users.get(0).getName());
            }

            public void onSearchFailed(String message) {
                results.add("failed: " + message);
            }

            public void onSearchCanceled() {
            }
        };
        // An id the server doesn't know yields an error message instead of an array.
        new NetworkTasks.FollowersListTask(context, 999999, "https://api.socialapp.example/list_followers.php", listener).execute();
        new NetworkTasks.FollowersListTask(context, 1, "https://api.socialapp.example/list_followers.php", listener).execute();
        waitUntil(() -> results.size() == 2);
        assertEquals("failed: User not found", results.get(0));
        // The result is also the failure message, so a wrong list shows what came back.
        assertTrue(results.get(1), results.get(1).startsWith("Yusuf Karim"));
    }

    @Test
    public void profileTaskKeepsOnlyTheSignedInUsersProfile() {
        // The preferences make user 1 the signed-in user, with a token of "none".
        Utils.getPreferences(context).edit().putString("token", "none").putInt("userID", 1).commit();
        OnAsyncProfileCompleteListener listener = new OnAsyncProfileCompleteListener() {
            public void onProfileCompleted(Profile profile) {
                results.add(profile.getFname());
            }

            public void onProfileFailed(String message) {
            }

            public void onProfileCanceled() {
            }
        };
        // The profile of user 2 reaches the listener but is not the signed-in user's.
        new NetworkTasks.UserProfileTask(context, 2, listener).execute();
        waitUntil(() -> results.size() == 1);
        assertEquals("Yusuf", results.get(0));
        // SharedData's profile still has user id 0, so that profile was not stored.
        assertEquals(0, SharedData.createInstance().profile.getUserId());
        // For user 1, who matches the preferences, the profile is stored in SharedData.
        new NetworkTasks.UserProfileTask(context, 1, listener).execute();
        waitUntil(() -> results.size() == 2);
        assertEquals("Amina", SharedData.createInstance().profile.getFname());
    }
}
