/*
 * Walks the sign-in screen step by step against the test server. It checks device registration at
 * start-up, then the empty and badly formed email errors, the lost-password reply, and the
 * Facebook button's toast. Last come a rejected password and a good one, which ends on the posts
 * screen with the profile stored.
 */
package com.belsavik.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SignInActivityTest extends SocialTestBase {

    @Test
    public void signInRegistersTheDeviceChecksTheFormShowsServerErrorsAndOpensThePosts() {
        // The screen is opened with the apps list already in SharedData, as start-up would leave
        // it.
        loadApps();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // With no registration id stored, the screen registers the device and the server takes its id.
        waitUntil(() -> !ShadowLog.getLogsForTag("GCM Registration").isEmpty());
        // The first entry under the tag comes from this screen's start, since SharedData is
        // cleared before each test.
        assertTrue(ShadowLog.getLogsForTag("GCM Registration").get(0).msg.contains("Device registered"));
        TextView email = activity.findViewById(R.id.sign_in_email);
        TextView password = activity.findViewById(R.id.sign_in_password);

        // With the email field empty, the required-field error is set on it.
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(activity.getString(R.string.error_field_required), email.getError().toString());
        // A value without the form of an address gets the invalid-email error instead.
        email.setText("amina");
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(activity.getString(R.string.error_invalid_email), email.getError().toString());

        // Lost password: the server's answer is shown as it is.
        email.setText("amina@example.com");
        activity.findViewById(R.id.sing_in_reset_password).performClick();
        assertEquals("Instructions to reset your password were sent to amina@example.com",
                dialogMessage(activity, "lost_results"));

        activity.findViewById(R.id.fb_login_button).performClick();
        // The toast shows the failure's message after an "Exception:" prefix.
        assertEquals("Exception:Facebook sign-in is not available here", ShadowToast.getTextOfLatestToast());

        // This password passes the form check and reaches the server, whose refusal is shown in
        // the "login_results" dialog.
        password.setText("wrong-password");
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Wrong password", dialogMessage(activity, "login_results"));

        password.setText("salaam1");
        activity.findViewById(R.id.sign_in_button).performClick();
        // A good sign-in finishes this screen, and the intent it started names PostsActivity.
        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostsActivity.class.getName(), next.getComponent().getClassName());
        // The signed-in profile is kept in the SharedData singleton, where the test reads its
        // first name.
        assertEquals("Amina", com.belsavik.socialnetwork.controller.SharedData.createInstance().profile.getFname());
    }
}
