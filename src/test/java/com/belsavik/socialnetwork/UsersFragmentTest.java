/*
 * Opens the posts screen's fourth tab as a signed-in new account and checks the users list. It
 * checks that a pull to refresh reloads the list and stops the spinner, and that a row opens
 * ProfileActivity with the user as JSON. The invite button's share intent is checked to end with
 * the app's store link.
 */
package com.belsavik.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UsersFragmentTest extends SocialTestBase {

    @Test
    public void usersTabListsTheUsersOpensAProfileAndInvitesFriends() throws Exception {
        signIn(newAccount(), PASSWORD);
        // signIn only records the next screen, so PostsActivity is built directly here.
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.sliding_tabs_pager)).setCurrentItem(3);
        // tab(activity, 3) waits until the pager has made the page selected just above.
        View page = tab(activity, 3).getView();
        RecyclerView users = page.findViewById(R.id.users_recyclerView);
        // The test waits for rows and for a laid-out first view holder, since the row is clicked
        // later.
        waitUntil(() -> users.getAdapter().getItemCount() > 0 && users.findViewHolderForAdapterPosition(0) != null);
        // Pulled to refresh, the list is read again and the spinner stops.
        RecyclerView.Adapter<?> first = users.getAdapter();
        // The first adapter is kept so a new one can be seen after the refresh.
        SwipeRefreshLayout swipe = page.findViewById(R.id.users_swipe_refresh);
        pullToRefresh(swipe);
        // A refresh sets a new adapter on the list, so the wait compares identity rather than
        // contents.
        waitUntil(() -> users.getAdapter() != first && users.findViewHolderForAdapterPosition(0) != null);
        assertFalse(swipe.isRefreshing());

        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra holds the user as JSON, with the name stored under "name".
        assertTrue(profile.getStringExtra(ProfileActivity.EXTRA_USER).contains("\"name\":\"Amina Rahman\""));

        page.findViewById(R.id.invite_friends_buttton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The invite starts a chooser, and the share intent it carries is read from EXTRA_INTENT.
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    }
}
