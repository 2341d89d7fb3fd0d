/*
 * Edits the signed-in user's profile held in SharedData.profile: onCreate fills first name, last
 * name, city and country from it and loads the profile and banner images, the country comes from a
 * CountryPicker dialog, and attemptSave validates the form, writes the values back into the shared
 * profile and sends it with NetworkTasks.UpdateProfileTask. For local accounts, tapping the photo
 * opens a system image chooser; the chosen picture is uploaded, and onImageUpload stores the
 * returned name and calls attemptSave, so a new photo saves the whole form. mUserTask guards
 * against overlapping saves and is cleared by each task callback; a successful save caches the
 * user and closes the screen.
 */
package com.belsavik.socialnetwork;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.fragments.dialog.MessageDialogFragment;
import com.belsavik.socialnetwork.interfaces.OnAsyncImageUploadListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncUserCompleteListener;
import com.belsavik.socialnetwork.model.Application;
import com.belsavik.socialnetwork.model.User;
import com.belsavik.socialnetwork.utils.NetworkTasks;
import com.belsavik.socialnetwork.utils.Utils;
import com.belsavik.socialnetwork.views.CircleTransform;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class EditProfileActivity extends BaseActivity implements OnAsyncImageUploadListener, View.OnClickListener, OnAsyncUserCompleteListener {

    /**
     * Transition names shared with the launching screen; start pairs the caller's views with them
     * and onCreate assigns them here, so both sides must use the same strings.
     */
    public static final String EXTRA_IMAGE = "editprofile:image";
    public static final String EXTRA_BANNER = "editprofile:banner";
    public static final String EXTRA_USER = "profile_user";
    /**
     * JSON string of the user passed by the launcher; the form itself is filled from
     * SharedData.profile.
     */
    private String user;
    private ImageView profilePic;
    private ImageView bannerPic;
    private FloatingActionButton saveButton;
    private NetworkTasks.UpdateProfileTask mUserTask;
    private View mContainerView;
    private View mProgressView;
    private AppCompatEditText firstNameEditText;
    private AppCompatEditText lastNameEditText;
    private AppCompatEditText cityEditText;
    private AppCompatTextView countryEditText;
    /**
     * Selected country name; null until the stored profile has a country or the picker returns
     * one, and attemptSave rejects a null or empty value.
     */
    private String countryName;
    /**
     * Spinner shown while a photo uploads; both upload callbacks dismiss and clear it.
     */
    private Dialog progressDialog;


    /**
     * Launches this screen with a shared-element animation: the caller's picture view is paired
     * with EXTRA_IMAGE and its banner with EXTRA_BANNER, and the user string travels under
     * EXTRA_USER.
     */
    public static void start(BaseActivity activity, final View transitionView, View banner, String user) {
        final Pair<View, String> pair1 = Pair.create(transitionView, EXTRA_IMAGE);
        final Pair<View, String> pair2 = Pair.create(banner, EXTRA_BANNER);
        final ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pair1, pair2);
        final Intent intent = new Intent(activity, EditProfileActivity.class);
        intent.putExtra(EXTRA_USER, user);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
    /**
     * Request code that onActivityResult matches to recognise the image chooser result.
     */
    private static int RESULT_LOAD_IMG = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the form starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        updateToolbarColor(getResources().getColor(R.color.deep_orange_500),
                getResources().getColor(R.color.deep_orange_700),
                getResources().getColor(R.color.grey_0));
        mProgressView = findViewById(R.id.progress_container);
        mContainerView = findViewById(R.id.container);
        Utils.showProgress(this, mProgressView, mContainerView, false);
        user = getIntent().getStringExtra(EXTRA_USER);

        profilePic = (ImageView) findViewById(R.id.edit_profile_pic);
        bannerPic = (ImageView) findViewById(R.id.edit_profile_banner);
        // The banner comes from the app entry registered for this package; if none is found the
        // layout's own image stays.
        Application app = SharedData.createInstance().getAppForPackage(getPackageName());
        if (app != null) {
            Picasso.with(this)
                    .load(app.getBannerUrl())
                    .centerInside().fit()
                    .error(R.drawable.test)
                    .placeholder(R.drawable.test)
                    .into(bannerPic);
        }

        ViewCompat.setTransitionName(bannerPic, EXTRA_BANNER);
        ViewCompat.setTransitionName(profilePic, EXTRA_IMAGE);

        // Set up the profile form.
        firstNameEditText = (AppCompatEditText) findViewById(R.id.profile_fname_editText);
        lastNameEditText = (AppCompatEditText) findViewById(R.id.profile_lname_editText);

        cityEditText =  (AppCompatEditText) findViewById(R.id.edit_profile_city_edit_text);

        countryEditText =  (AppCompatTextView) findViewById(R.id.profile_country_editText);
        saveButton = (FloatingActionButton) findViewById(R.id.fab_save_profile);
        saveButton.setOnClickListener(this);

        // Loads a photo only when a URL is stored; Utils.getPicPath builds the address from that
        // URL and the user type, and CircleTransform crops the image to a circle.
        if (!TextUtils.isEmpty(SharedData.createInstance().profile.getPicUrl())) {
            Picasso.with(this)
                    .load(Utils.getPicPath(SharedData.createInstance().profile.getPicUrl(), SharedData.createInstance().profile.getUserType()))
                    .centerInside().fit()
                    .error(R.drawable.profile_default)
                    .placeholder(R.drawable.profile_default)
                    .transform(new CircleTransform())
                    .into(profilePic);
        }

        firstNameEditText.setText(SharedData.createInstance().profile.getFname());
        lastNameEditText.setText(SharedData.createInstance().profile.getLname());
        cityEditText.setText(SharedData.createInstance().profile.getCity());
        // countryName is seeded from the stored profile so an unchanged country still passes
        // validation.
        if (!TextUtils.isEmpty(SharedData.createInstance().profile.getCountry())) {
            countryEditText.setText(SharedData.createInstance().profile.getCountry());
            countryName = SharedData.createInstance().profile.getCountry();
        }
        countryEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CountryPicker picker = CountryPicker.newInstance(getString(R.string.select_country));
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                // The listener updates both the visible text and countryName, and attemptSave
                // reads only countryName.
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code) {
                        countryEditText.setText(name);
                        countryName = name;
                        picker.dismiss();
                    }
                });
            }
        });

        profilePic.setOnClickListener(this);


    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_edit_profile;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == saveButton.getId()) {
            attemptSave();
        } else if (v.getId() == profilePic.getId() && SharedData.createInstance().profile.getUserType() == Utils.USER_TYPE_LOCAL) {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMG);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for other requests, cancelled picks and results without a content URI.
        if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data && data.getData() != null) {
            Uri mImageUri = data.getData();
            Bitmap mThumbnail;
            try {
                mThumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);
                // Upload name is built by Utils from the stored user id.
                final String newImageFileName = Utils.getPicKeyProfile(SharedData.createInstance().getUserID(this));
                // The chosen bitmap is shown at once, before the upload finishes.
                profilePic.setImageBitmap(mThumbnail);
                progressDialog = Utils.getProgressDialog(this);
                progressDialog.show();
                // The result arrives in onImageUpload or onUploadFailed, which both close
                // progressDialog.
                NetworkTasks.uploadImage(this, newImageFileName, mThumbnail, EditProfileActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every field check runs, so each invalid field shows its error: names and city must be
     * non-empty and pass Utils.isCharacterString, and a country must be chosen. focusView ends on
     * the last failing field in form order, e.g. the country when both first name and country
     * fail.
     */
    public void attemptSave() {
        // Returns early while an update is running, which also covers an upload finishing during a
        // save.
        if (mUserTask != null) {
            return;
        }

        // Reset errors.
        firstNameEditText.setError(null);
        lastNameEditText.setError(null);
        cityEditText.setError(null);
        countryEditText.setError(null);



        // Store values at the time of the save attempt.
        String fName = firstNameEditText.getText().toString();
        String lName = lastNameEditText.getText().toString();
        String cityName = cityEditText.getText().toString();



        boolean cancel = false;
        View focusView = null;


        // Check for valid names.
        if (!TextUtils.isEmpty(fName) && !Utils.isCharacterString(fName)) {
            firstNameEditText.setError(getString(R.string.error_invalid_first_name));
            cancel = true;
            focusView = firstNameEditText;
        } else if (TextUtils.isEmpty(fName)) {
            firstNameEditText.setError(getString(R.string.error_first_name_required));
            cancel = true;
            focusView = firstNameEditText;
        }

        if (!TextUtils.isEmpty(lName) && !Utils.isCharacterString(lName)) {
            lastNameEditText.setError(getString(R.string.error_invalid_last_name));
            cancel = true;
            focusView = lastNameEditText;
        } else if (TextUtils.isEmpty(lName)) {
            lastNameEditText.setError(getString(R.string.error_last_name_required));
            cancel = true;
            focusView = lastNameEditText;
        }

        if (!TextUtils.isEmpty(cityName) && !Utils.isCharacterString(cityName)) {
            cityEditText.setError(getString(R.string.error_invalid_city));
            cancel = true;
            focusView = cityEditText;
        } else if (TextUtils.isEmpty(cityName)) {
            cityEditText.setError(getString(R.string.error_field_required));
            cancel = true;
            focusView = cityEditText;
        }


        if (countryName == null || TextUtils.isEmpty(countryName)) {
            countryEditText.setError(getString(R.string.error_invalid_country));
            cancel = true;
            focusView = countryEditText;
        }


        if (cancel) {
            // There was an error; don't attempt saving and focus the
            // last form field with an error.
            focusView.requestFocus();
        } else {
            // The shared profile is changed before the request, so these values stay in
            // SharedData.profile even if the update fails.
            SharedData.createInstance().profile.setFname(fName);
            SharedData.createInstance().profile.setLname(lName);
            SharedData.createInstance().profile.setCity(cityName);
            SharedData.createInstance().profile.setCountry(countryName);
            // Also stores SignInActivity's registration id on the profile before it is sent.
            SharedData.createInstance().profile.setDeviceId(SignInActivity.getRegistrationId(this));
            // Show a progress spinner, and kick off a background task to
            // perform the profile update.
            Utils.showProgress(this, mProgressView, mContainerView, true);
            mUserTask = new NetworkTasks.UpdateProfileTask(this,
                    SharedData.createInstance().profile,
                    this);
            mUserTask.execute((Void) null);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels an update still running when the activity is destroyed.
        if (mUserTask != null) {
            mUserTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onCompleted(User user) {
        // On success the returned user is cached and persisted, then the screen closes.
        Utils.showProgress(this, mProgressView, mContainerView, false);
        SharedData.createInstance().user = user;
        SharedData.createInstance().savePrefs(EditProfileActivity.this);
        mUserTask = null;
        EditProfileActivity.this.finish();
    }

    @Override
    public void onFailed(String message) {
        Utils.showProgress(this, mProgressView, mContainerView, false);
        mUserTask = null;
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(getResources().getString(R.string.muslims_live), message, null);
        dialogFragment.show(getSupportFragmentManager(), "message");
    }

    @Override
    public void onCanceled() {
        // Clearing the task lets a later attemptSave run again after a cancellation.
        mUserTask = null;
    }

    @Override
    public void onImageUpload(String name) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Stores the uploaded picture name on the profile, then reuses attemptSave so it is sent
        // with the current form values; if validation fails, the name stays only in memory until
        // the next successful save.
        SharedData.createInstance().profile.setPicUrl(name);
        attemptSave();
    }

    @Override
    public void onUploadFailed(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A failed upload leaves the chosen picture shown in profilePic and does not change the
        // stored profile.
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(getResources().getString(R.string.muslims_live), message, null);
        dialogFragment.show(getSupportFragmentManager(), "message");
    }

    @Override
    public void onUploadCanceled() {

    }
}
