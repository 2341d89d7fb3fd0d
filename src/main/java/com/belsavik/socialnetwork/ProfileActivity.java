/*
 * Shows one user's profile, lets the viewer follow or unfollow that user, and lets them open an
 * editor when the profile is their own. onCreate parses the user from the launching intent and
 * binds the views. onResume then takes a profile from the shared cache or starts a network task,
 * whose callback fills the views through handleUI and caches the result. The floating button's
 * icon is chosen in handleUI and its action runs in onClick; a follow change flips the local flag
 * at once, posts a JSON request, and then either reloads the profile or restores the flag. Both
 * network tasks are kept in fields so that onDestroy can cancel them.
 */
package com.belsavik.socialnetwork;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.fragments.UsersFragment;
import com.belsavik.socialnetwork.fragments.dialog.MessageDialogFragment;
import com.belsavik.socialnetwork.interfaces.OnAsyncCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncProfileCompleteListener;
import com.belsavik.socialnetwork.model.Application;
import com.belsavik.socialnetwork.model.Profile;
import com.belsavik.socialnetwork.model.User;
import com.belsavik.socialnetwork.utils.NetworkTasks;
import com.belsavik.socialnetwork.utils.Utils;
import com.belsavik.socialnetwork.views.CircleTransform;
import com.google.gson.GsonBuilder;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for three things: view clicks, the profile-load task callbacks and the
 * callbacks of the follow/unfollow JSON task.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, OnAsyncProfileCompleteListener, OnAsyncCompleteListener {

    /**
     * EXTRA_NAME and EXTRA_IMAGE serve as both shared-element transition names and keys;
     * EXTRA_USER carries the user as a JSON string.
     */
    public static final String EXTRA_NAME = "profile:name";
    public static final String EXTRA_IMAGE = "profile:image";
    public static final String EXTRA_USER = "profile_user";

    private ImageView bannerPic;
    private ImageView profilePic;
    private FloatingActionButton editButton;
    private AppCompatTextView mNameTextView;
    private AppCompatTextView emailTextView;
    private AppCompatTextView userFollowingTextView;
    private AppCompatTextView youFollowingTextView;
    private AppCompatTextView followersTextView;
    private AppCompatTextView followingsTextView;
    private AppCompatTextView cityTextView;
    private AppCompatTextView countryTextView;
    private User userObject;
    private View mProgressView;
    private View mContainerView;
    /**
     * Set by loadProfile and cleared in onProfileCompleted; onDestroy cancels it if it is still
     * set.
     */
    private NetworkTasks.UserProfileTask mProfileTask;
    /**
     * Null until handleUI runs. The edit button only gets its listener in handleUI, so the button
     * branch of onClick always finds this set.
     */
    private Profile userProfile;
    private View followersContainer;
    private View followingsContainer;
    /**
     * The running follow/unfollow request, and the blocking dialog shown while it runs; each
     * callback dismisses the dialog and nulls it.
     */
    private NetworkTasks.SendJSONTask mJsonTask;
    private Dialog progressDialog;
    /**
     * Raw JSON from the intent; userObject is the parsed form used for ids and the name.
     */
    private String user;

    /**
     * The transition names paired here must match the ones onCreate gives to profilePic and
     * mNameTextView, or the shared-element animation has no target.
     */
    public static void start(BaseActivity activity, View transitionViewImage,
                             View transitionViewName, String user) {
        // Construct an ActivityOptions with the desired shared elements transition.
        // Pair each view with it's transition name
        Pair<View, String> p1 = Pair.create(transitionViewImage, EXTRA_IMAGE);
        Pair<View, String> p2 = Pair.create(transitionViewName, EXTRA_NAME);
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1, p2);

        // Now we can start the Activity, providing the activity options as a bundle
        Intent i = new Intent(activity, ProfileActivity.class);

        // The user goes across as a JSON string, and onCreate parses it back into a User with
        // Gson.
        i.putExtra(EXTRA_USER, user);

        ActivityCompat.startActivity(activity, i, options.toBundle());
    }

    /**
     * Same launch without a shared-element animation, for callers that have no source views.
     */
    public static void start(BaseActivity activity, String user) {
        Intent i = new Intent(activity, ProfileActivity.class);
        i.putExtra(EXTRA_USER, user);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateToolbarColor(getResources().getColor(R.color.deep_orange_500),
                getResources().getColor(R.color.deep_orange_700),
                getResources().getColor(R.color.grey_0));

        mProgressView = findViewById(R.id.progress_container);
        mContainerView = findViewById(R.id.profile_container);
        // Passes false here, the same value used once loading ends; loadProfile passes true while
        // a request runs.
        Utils.showProgress(this, mProgressView, mContainerView, false);

        user = getIntent().getStringExtra(EXTRA_USER);
        // The intent must carry EXTRA_USER, because the parsed object is used immediately for the
        // subtitle and later for every id check.
        userObject = new GsonBuilder().create().fromJson(user, User.class);

        getActionBarToolbar().setSubtitle(userObject.getName());

        profilePic = (ImageView) findViewById(R.id.profile_pic);
        bannerPic = (ImageView) findViewById(R.id.profile_banner);
        // The banner image comes from the app settings stored for this package; if there are none,
        // the banner keeps its layout image.
        Application app = SharedData.createInstance().getAppForPackage(this.getPackageName());
        if (app != null) {
            Picasso.with(this).load(app.getBannerUrl())
            .centerInside()
            .fit()
            .error(R.drawable.test)
            .placeholder(R.drawable.test)
            .into(bannerPic);
        }

        mNameTextView = (AppCompatTextView) findViewById(R.id.profile_name);
        mNameTextView.setText(userObject.getName());

        editButton = (FloatingActionButton) findViewById(R.id.fab_edit_profile);

        ViewCompat.setTransitionName(profilePic, EXTRA_IMAGE);
        ViewCompat.setTransitionName(mNameTextView, EXTRA_NAME);

        followersContainer = findViewById(R.id.profile_followers_container);
        followersContainer.setOnClickListener(this);
        followingsContainer = findViewById(R.id.profile_followings_container);
        followingsContainer.setOnClickListener(this);

        userFollowingTextView = (AppCompatTextView) findViewById(R.id.profile_user_following_text);
        youFollowingTextView = (AppCompatTextView) findViewById(R.id.profile_you_following_text);

        followersTextView = (AppCompatTextView) findViewById(R.id.profile_followers_count);
        followingsTextView = (AppCompatTextView) findViewById(R.id.profile_followings_count);

        emailTextView = (AppCompatTextView) findViewById(R.id.profile_email);
        cityTextView = (AppCompatTextView) findViewById(R.id.profile_city);
        countryTextView = (AppCompatTextView) findViewById(R.id.profile_country);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the editor or a user list redraws the screen
        // from cached data. The viewer's own profile comes from SharedData.profile, another user's
        // comes from the profiles map keyed by id, and a network load happens only on a cache
        // miss.
        if (userObject.getUserId() == SharedData.createInstance().getUserID(ProfileActivity.this)
                && SharedData.createInstance().profile != null) {
            handleUI(SharedData.createInstance().profile);
        }
        else {
            if (SharedData.createInstance().profiles.containsKey(userObject.getUserId()))
                handleUI(SharedData.createInstance().profiles.get(userObject.getUserId()));
            else
                loadProfile();
        }
    }

    /**
     * Replaces any earlier task reference. It is also called after a successful follow change to
     * fetch fresh counts and flags.
     */
    private void loadProfile() {
        mProfileTask = new NetworkTasks.UserProfileTask(this, userObject.getUserId(), this);
        Utils.showProgress(this, mProgressView, mContainerView, true);
        mProfileTask.execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        // Requests still running when the screen closes are cancelled.
        if (mProfileTask != null) {
            mProfileTask.cancel(true);
        }
        if (mJsonTask != null) {
            mJsonTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_profile;
    }

    /**
     * Records the profile for onClick and fills every view from it. Because it can run more than
     * once, it resets both the visibility and the text of the follow lines each time.
     */
    private void handleUI(Profile profile) {
        userProfile = profile;
        // An empty or null picture URL skips the load, and the image view keeps what it already
        // shows.
        if (!TextUtils.isEmpty(profile.getPicUrl())) {
            Picasso.with(this).load(Utils.getPicPath(profile.getPicUrl(), profile.getUserType()))
            .centerInside()
            .fit()
            .error(R.drawable.profile_default)
            .placeholder(R.drawable.profile_default)
            .transform(new CircleTransform())
            .into(profilePic);
        }

        // String concatenation turns each count into text, so setText receives a CharSequence.
        followersTextView.setText("" + profile.getFollowerCount());
        followingsTextView.setText(""+ profile.getFollowedCount());
        mNameTextView.setText(profile.getName());
        emailTextView.setText(profile.getEmail());
        cityTextView.setText(profile.getCity());
        countryTextView.setText(profile.getCountry());

        // On the viewer's own profile the button becomes an edit button and both follow lines are
        // hidden.
        if (profile.getUserId() == SharedData.createInstance().getUserID(ProfileActivity.this)) {
            Drawable drawable = Utils.getTintedDrawable(ProfileActivity.this,
                    R.drawable.ic_profile_action_edit, getResources().getColor(R.color.grey_0), PorterDuff.Mode.SRC_IN);

            editButton.setImageDrawable(drawable);
            userFollowingTextView.setVisibility(View.GONE);
            youFollowingTextView.setVisibility(View.GONE);
        }
        else {
            if (profile.getIsFollower()) {
                userFollowingTextView.setVisibility(View.VISIBLE);
                // Each line formats a string resource with the user's first name.
                String text = String.format(getResources().getString(R.string.user_follows_you), profile.getFname());
                userFollowingTextView.setText(text);
            }
            else {
                userFollowingTextView.setVisibility(View.GONE);
            }
            // The icon shows the action a tap will take: unfollow when already following, follow
            // otherwise.
            if (profile.getIsFollowing()) {
                youFollowingTextView.setVisibility(View.VISIBLE);
                String text = String.format(getResources().getString(R.string.you_follows_user), profile.getFname());
                youFollowingTextView.setText(text);
                Drawable drawable = Utils.getTintedDrawable(ProfileActivity.this,
                        R.mipmap.ic_action_social_unfollow, getResources().getColor(R.color.grey_0), PorterDuff.Mode.SRC_IN);
                editButton.setImageDrawable(drawable);
            }
            else {
                youFollowingTextView.setVisibility(View.GONE);
                Drawable drawable = Utils.getTintedDrawable(ProfileActivity.this,
                        R.mipmap.ic_action_social_follow, getResources().getColor(R.color.grey_0), PorterDuff.Mode.SRC_IN);
                editButton.setImageDrawable(drawable);
            }
        }

        // This is the only place the listener is attached, so the button does nothing until a
        // profile has been shown.
        editButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == editButton.getId()) {
            // Serialises the loaded profile to JSON and hands it to the editor together with both
            // images for the transition.
            if (userObject.getUserId() == SharedData.createInstance().getUserID(ProfileActivity.this)) {
                String profile = new GsonBuilder().create().toJson(userProfile);
                EditProfileActivity.start(this, profilePic, bannerPic, profile);
            }
            else {
                // The flag flips before the request is sent. Task code 1 marks an unfollow and 2
                // marks a follow, and onFailed relies on those codes.
                if (userProfile.getIsFollowing()) {
                    userProfile.setIsFollowing(0);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("follower_id", SharedData.createInstance().getUserID(this));
                        json.put("followed_id", userProfile.getUserId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mJsonTask = new NetworkTasks.SendJSONTask(this, 1, json, "https://api.social.example/unfollow.php", this);
                    progressDialog = Utils.getProgressDialog(ProfileActivity.this);
                    progressDialog.show();
                    mJsonTask.execute(new Void[0]);
                }
                else if (!userProfile.getIsFollowing()) {
                    userProfile.setIsFollowing(1);

                    JSONObject json = new JSONObject();
                    try {
                        json.put("follower_id", SharedData.createInstance().getUserID(this));
                        json.put("followed_id", userProfile.getUserId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mJsonTask = new NetworkTasks.SendJSONTask(this, 2, json, "https://api.social.example/follow.php", this);
                    progressDialog = Utils.getProgressDialog(ProfileActivity.this);
                    progressDialog.show();
                    mJsonTask.execute(new Void[0]);
                }
            }
        }
        else if (v.getId() == followersContainer.getId()) {
            // The lists open only after a profile has loaded and only when the matching count is
            // above zero, so a tap before loading does nothing.
            if (userProfile != null && userProfile.getFollowerCount() > 0)
                UsersActivity.start(this, UsersFragment.LIST_FOLLOWERS, userProfile.getUserId(), v);
        }
        else if (v.getId() == followingsContainer.getId()) {
            if (userProfile != null && userProfile.getFollowedCount() > 0)
                UsersActivity.start(this, UsersFragment.LIST_FOLLOWINGS, userProfile.getUserId(), v);
        }
    }

    @Override
    public void onProfileCompleted(Profile profile) {

        // Clearing the reference stops onDestroy from cancelling a task that has already finished.
        mProfileTask = null;
        Log.v("Profile", profile.toString());
        Utils.showProgress(ProfileActivity.this, mProgressView, mContainerView, false);

        handleUI(profile);

        // Caching after drawing lets later resumes skip the network; a reload after a follow
        // change overwrites this entry with fresh data.
        SharedData.createInstance().profiles.put(profile.getUserId(), profile);

    }

    /**
     * mProfileTask is not cleared here, and the views keep whatever they showed before the error
     * message appears.
     */
    @Override
    public void onProfileFailed(String error) {

        Utils.showProgress(ProfileActivity.this, mProgressView, mContainerView, false);

        MessageDialogFragment dialog = MessageDialogFragment.newInstance(getResources().getString(R.string.muslims_live),
                error, null);

        dialog.show(getSupportFragmentManager(), "message");

    }

    @Override
    public void onProfileCanceled() {

        // Closes the follow-request dialog if it is still up and drops the reference.
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * The response body is not read. The profile is simply fetched again, which shows the progress
     * view and brings back server-side counts and flags.
     */
    @Override
    public void onCompleted(int task, String response) {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        loadProfile();
    }

    @Override
    public void onFailed(int task, String error) {

        // The dialog is closed before the state is restored and the error is shown.
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The follow state toggled at the tap goes back: task 1 was an unfollow, task 2 a follow.
        userProfile.setIsFollowing(task == 1 ? 1 : 0);

        MessageDialogFragment dialog = MessageDialogFragment.newInstance(getResources().getString(R.string.muslims_live),
                error, null);

        dialog.show(getSupportFragmentManager(), "message");
    }

    @Override
    public void onCanceled() {

    }
}
