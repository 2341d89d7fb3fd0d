/*
 * Drives the profile screen against the test server that SocialTestBase starts. In the first test,
 * a freshly made account opens another user's profile from a JSON extra. The floating button is
 * pressed twice, checking after each press that the follower count and the "You follow" label
 * change together, and the followers list in between shows the added follower. The second test
 * opens a profile the server cannot find and checks that the error dialog shows and that neither
 * count area starts a screen.
 */
package com.belsavik.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProfileActivityTest extends SocialTestBase {

    @Test
    public void followAndUnfollowAnotherUserAndListTheirFollowers() throws Exception {
        // newAccount gives a unique email on each call, so the signed-in user is a newly made
        // account.
        signIn(newAccount(), PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_USER, "{\"user_id\":2,\"name\":\"Yusuf Karim\"}");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TextView followers = activity.findViewById(R.id.profile_followers_count);
        TextView youFollow = activity.findViewById(R.id.profile_you_following_text);
        // The count is filled in by a background load, so it is parsed only once waitUntil has
        // seen text in it.
        waitUntil(() -> followers.getText().length() > 0);
        int before = Integer.parseInt(followers.getText().toString());
        assertEquals("Istanbul", ((TextView) activity.findViewById(R.id.profile_city)).getText().toString());
        // The label stays hidden until the signed-in user follows this profile.
        assertEquals(View.GONE, youFollow.getVisibility());

        // On this profile the button follows the user, and the label and count both change.
        activity.findViewById(R.id.fab_edit_profile).performClick();
        waitUntil(() -> youFollow.getVisibility() == View.VISIBLE);
        assertEquals("You follow Yusuf", youFollow.getText().toString());
        // The count goes up by exactly one, e.g. a count of 4 before becomes "5".
        assertEquals(String.valueOf(before + 1), followers.getText().toString());

        activity.findViewById(R.id.profile_followers_container).performClick();
        // Robolectric only records a started activity, so the followers intent is taken from the
        // shadow and UsersActivity is built from it by hand.
        Intent list = shadowOf(activity).getNextStartedActivity();
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class, list).setup().get();
        // The list counts the new follower, so it holds before + 1 rows.
        waitUntil(() -> ((RecyclerView) users.findViewById(R.id.users_recyclerView)).getAdapter().getItemCount() == before + 1);

        // A second press unfollows: the label hides again and the count returns to its first
        // value.
        activity.findViewById(R.id.fab_edit_profile).performClick();
        waitUntil(() -> youFollow.getVisibility() == View.GONE);
        assertEquals(String.valueOf(before), followers.getText().toString());
    }

    @Test
    public void aProfileThatFailsToLoadShowsTheErrorAndItsCountsOpenNothing() {
        // There is no sign-in here, and the server answers id 999999 with an error.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_USER, "{\"user_id\":999999,\"name\":\"Nobody\"}");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // dialogMessage waits for the dialog tagged "message", reads its text and dismisses it.
        assertEquals("User not found", dialogMessage(activity, "message"));
        activity.findViewById(R.id.profile_followers_container).performClick();
        activity.findViewById(R.id.profile_followings_container).performClick();
        // After both clicks nothing has been started, so the counts of a profile that failed to
        // load open no list.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
