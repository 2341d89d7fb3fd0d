/*
 * Shows a followers, followings or plain users list for one user inside a single fragment
 * container. The static start method puts the user id and list type into the intent under the same
 * keys that onCreate reads back, then starts the activity with a shared-element transition.
 * onCreate picks the toolbar subtitle from the list type and, on first creation only, places a
 * UsersFragment built from both values.
 */
package com.belsavik.socialnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.fragments.UsersFragment;

/**
 * Activity that displays a list of users, such as followers or followings.
 */
public class UsersActivity extends BaseActivity {

    /**
     * Transition name under which start shares its transitionView with the new activity.
     */
    private static final String EXTRA_TITLE = "UsersActivity:title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 = followers, 2 = followings, anything else = plain user list
        int listType = getIntent().getIntExtra("list_type", UsersFragment.LIST_FOLLOWERS);
        // A missing "list_type" extra defaults to LIST_FOLLOWERS, so the followers subtitle is shown.
        if (listType == UsersFragment.LIST_FOLLOWERS) {
            getActionBarToolbar().setSubtitle(R.string.followers);
        } else if (listType == UsersFragment.LIST_FOLLOWINGS) {
            getActionBarToolbar().setSubtitle(R.string.followings);
        } else {
            getActionBarToolbar().setSubtitle(R.string.users);
        }
        // Without a "user" extra, the list is for the current user, whose id SharedData returns
        // for this context.
        int userId = getIntent().getIntExtra("user", SharedData.createInstance().getUserID(this));
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second list on top of it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            UsersFragment fragment = UsersFragment.newInstance(listType, userId);
            transaction.replace(R.id.users_content_fragment, fragment);
            transaction.commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_users;
    }

    /**
     * The "user" and "list_type" keys must stay identical to the ones onCreate reads, or the new
     * screen falls back to its defaults.
     */
    public static void start(BaseActivity activity, int list_type, int userId, View transitionView) {
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(activity, transitionView, EXTRA_TITLE);
        Intent intent = new Intent(activity, UsersActivity.class);
        intent.putExtra("user", userId);
        intent.putExtra("list_type", list_type);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
}
