/*
 * Covers the library's start-up work outside any sign-in screen. It checks device registration,
 * the stored registration id and the loaded apps list, then fills an apps drawer and checks that a
 * row opens the app's store page. It also saves the data to the private file and reads it back
 * after a reset. The second test starts the sign-in screen offline and then online, to show that
 * the id is stored only after the server has taken it.
 */
package com.belsavik.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.model.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class SocialNetworkTest extends SocialTestBase {

    @Test
    public void startUpLoadsTheAppsRegistersTheDeviceAndKeepsTheDataOffline() {
        // A plain Activity is enough to host the calls under test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SocialNetwork.initializeNetwork(activity);
        waitUntil(() -> !ShadowLog.getLogsForTag("GCM Registration").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GCM Registration").get(0).msg.contains("Device registered"));
        // Kept once the server has it, right after that reply.
        waitUntil(() -> !SocialNetwork.getRegistrationId(activity).isEmpty());
        // Start-up has also filled the apps list, and this app's own package is in it.
        assertNotNull(SharedData.createInstance().getAppForPackage(activity.getPackageName()));

        LinearLayout drawer = new LinearLayout(activity);
        // loadAppsList puts a list with id apps_list into the given container, with one row for
        // each app in SharedData.
        SocialNetwork.loadAppsList(activity, drawer);
        ListView apps = drawer.findViewById(R.id.apps_list);
        assertEquals(SharedData.createInstance().getAppsList().size(), apps.getAdapter().getCount());
        // The loop skips rows for this app's own package and stops at the first other app, whose
        // row is clicked.
        int other = 0;
        while (((Application) apps.getAdapter().getItem(other)).getPkgName().equals(activity.getPackageName())) {
            other++;
        }
        apps.performItemClick(null, other, other);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The click starts a view of that package's store details link.
        assertEquals("http://play.google.com/store/apps/details?id="
                + ((Application) apps.getAdapter().getItem(other)).getPkgName(), store.getDataString());

        // Kept for offline use: saved to the private file and read back.
        int count = SharedData.createInstance().getAppsList().size();
        // The count taken before saving is compared with the count after reading back.
        PostsActivity.saveData(activity);
        // Resetting the singleton means the list counted next can only come from the file.
        SharedData.createInstance(null);
        // readFile returns true when it has rebuilt the data from the file.
        assertTrue(PostsActivity.readFile(activity));
        assertEquals(count, SharedData.createInstance().getAppsList().size());
    }

    @Test
    public void theDeviceIdIsKeptOnlyOnceTheServerHasItEvenWithoutTheAppsList() {
        // No apps list and no network: the id doesn't reach the server, so it isn't kept.
        goOffline();
        // goOffline sends HTTPS through a proxy on port 9, so the registration reply never
        // arrives.
        SignInActivity offline = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The hidden progress bar marks the end of this start's network work.
        waitUntil(() -> offline.findViewById(R.id.sign_in_progress).getVisibility() == View.GONE);
        assertTrue(SocialNetwork.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
        // The next start registers again, and the server takes the id.
        goOnline();
        // goOnline also runs after each test, and here it is called mid-test to let the second
        // start reach the server.
        SignInActivity online = Robolectric.buildActivity(SignInActivity.class).setup().get();
        waitUntil(() -> online.findViewById(R.id.sign_in_progress).getVisibility() == View.GONE);
        // Entry 1 is the second log line under the tag, written by this second start.
        assertTrue(ShadowLog.getLogsForTag("GCM Registration").get(1).msg.contains("Device registered"));
        assertFalse(SocialNetwork.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
