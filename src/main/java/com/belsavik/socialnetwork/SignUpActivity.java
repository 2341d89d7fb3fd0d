/*
 * Runs the sign-up form: it checks the typed fields and the picked country, builds a local-type
 * Profile and submits it with NetworkTasks.UpdateProfileTask. On success the returned User is
 * stored through SharedData, and a UserProfileTask then fetches the full profile. When that
 * finishes, PostsActivity opens and this screen closes. mUserTask and mProfileTask hold the
 * running requests; each callback clears its own field, and onDestroy cancels whichever is still
 * pending. Any failure brings the form back and shows the server message in a
 * MessageDialogFragment.
 */
package com.belsavik.socialnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.fragments.dialog.MessageDialogFragment;
import com.belsavik.socialnetwork.interfaces.OnAsyncProfileCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncUserCompleteListener;
import com.belsavik.socialnetwork.model.Profile;
import com.belsavik.socialnetwork.model.User;
import com.belsavik.socialnetwork.utils.NetworkTasks;
import com.belsavik.socialnetwork.utils.Utils;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;

public class SignUpActivity extends BaseActivity implements View.OnClickListener,
        OnAsyncUserCompleteListener, OnAsyncProfileCompleteListener {

    private AppCompatEditText firstNameEditText, lastNameEditText, cityEditText;
    private AppCompatEditText emailEditText, passwordEditText, repeatPasswordEditText;
    /**
     * A text view used as a button: tapping it opens the country picker, and its text only
     * displays the choice.
     */
    private AppCompatTextView countryEditText;
    /**
     * Set only by the picker callback. Validation reads this field, not the text view, so it stays
     * null until a country is picked.
     */
    private String countryName;
    private AppCompatButton saveButton;
    private View mProgressView, mContainerView;
    /**
     * Non-null while the sign-up request runs. attemptSignUp returns early in that case, so
     * repeated taps send only one request.
     */
    private NetworkTasks.UpdateProfileTask mUserTask = null;
    /**
     * Non-null while the profile fetch that follows a successful sign-up is running.
     */
    private NetworkTasks.UserProfileTask mProfileTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBarToolbar().setSubtitle(R.string.title_activity_sign_up);

        mProgressView = findViewById(R.id.progress_container);
        mContainerView = findViewById(R.id.container);
        // The form starts visible. The same helper is called with true just before the request and
        // with false again on each failure.
        Utils.showProgress(this, mProgressView, mContainerView, false);

        firstNameEditText = findViewById(R.id.signup_fname_editText);
        lastNameEditText = findViewById(R.id.signup_lname_editText);
        cityEditText = findViewById(R.id.signup_city_editText);
        emailEditText = findViewById(R.id.signup_email_editText);
        passwordEditText = findViewById(R.id.signup_password_editText);
        repeatPasswordEditText = findViewById(R.id.signup_repeat_password_editText);
        countryEditText = findViewById(R.id.signup_country_editText);

        saveButton = findViewById(R.id.singup_sign_up);

        saveButton.setOnClickListener(this);
        countryEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CountryPicker picker =
                        CountryPicker.newInstance(getString(R.string.select_country));
                // The picker callback copies the chosen name into both the label and countryName,
                // then dismisses the picker itself.
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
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
    }

    @Override
    public void onBackPressed() {
        // Back from this screen always starts the sign-in screen before this activity finishes.
        startActivity(new Intent(this, SignInActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sign_up;
    }

    @Override
    public void onClick(View view) {
        // Only the sign-up button is routed here; the country label has its own listener.
        if (view.getId() == saveButton.getId()) {
            attemptSignUp();
        }
    }

    /**
     * Every field is checked before anything is decided, so all errors are marked at once rather
     * than stopping at the first.
     */
    public void attemptSignUp() {
        if (mUserTask != null) {
            return;
        }

        Profile profile = new Profile();

        // Reset errors.
        firstNameEditText.setError(null);
        lastNameEditText.setError(null);
        emailEditText.setError(null);
        cityEditText.setError(null);
        countryEditText.setError(null);
        passwordEditText.setError(null);

        // Store values at the time of the sign-up attempt.
        String fName = firstNameEditText.getText().toString();
        String lName = lastNameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String cityName = cityEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String repeatPassword = repeatPasswordEditText.getText().toString();

        // cancel records that any check failed. focusView is overwritten by each failing check, so
        // afterwards it holds the last failing field in the order first name, last name, email,
        // city, password, country.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid first name.
        if (!TextUtils.isEmpty(fName) && !Utils.isCharacterString(fName)) {
            firstNameEditText.setError(getString(R.string.error_invalid_first_name));
            focusView = firstNameEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(fName)) {
            firstNameEditText.setError(getString(R.string.error_first_name_required));
            focusView = firstNameEditText;
            cancel = true;
        }

        // Check for a valid last name.
        if (!TextUtils.isEmpty(lName) && !Utils.isCharacterString(lName)) {
            lastNameEditText.setError(getString(R.string.error_invalid_last_name));
            focusView = lastNameEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(lName)) {
            lastNameEditText.setError(getString(R.string.error_last_name_required));
            focusView = lastNameEditText;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.error_email_required));
            focusView = emailEditText;
            cancel = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.setError(getString(R.string.error_invalid_email_address));
            focusView = emailEditText;
            cancel = true;
        }

        // Check for a valid city.
        if (!TextUtils.isEmpty(cityName) && !Utils.isCharacterString(cityName)) {
            cityEditText.setError(getString(R.string.error_invalid_city));
            focusView = cityEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(cityName)) {
            cityEditText.setError(getString(R.string.error_field_required));
            focusView = cityEditText;
            cancel = true;
        }

        // Check for a valid password.
        if (password.length() > 5 && !password.equals(repeatPassword)) {
            passwordEditText.setError(getString(R.string.password_do_not_match));
            focusView = passwordEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.password_empty));
            focusView = passwordEditText;
            cancel = true;
        } else if (password.length() <= 5) {
            passwordEditText.setError(getString(R.string.error_invalid_password));
            focusView = passwordEditText;
            cancel = true;
        }

        // Check for a valid country.
        if (countryName == null || TextUtils.isEmpty(countryName)) {
            countryEditText.setError(getString(R.string.error_invalid_country));
            focusView = countryEditText;
            cancel = true;
        }

        // When cancel is true, at least one failing check has set focusView, so it is not null
        // here.
        if (cancel) {
            // There was an error; don't attempt create new user and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Set user profile
            profile.setFname(fName);
            profile.setLname(lName);
            profile.setCity(cityName);
            profile.setEmail(email);
            profile.setPassword(password);
            // Accounts created here are marked USER_TYPE_LOCAL, and the device ID is taken from
            // SignInActivity.getRegistrationId.
            profile.setUserType(Utils.USER_TYPE_LOCAL);
            profile.setCountry(countryName);
            profile.setDeviceId(SignInActivity.getRegistrationId(this));

            // Show a progress spinner, and kick off a background task to
            // create new profile.
            Utils.showProgress(this, mProgressView, mContainerView, true);
            // This activity is passed as the listener, so the result comes back through
            // onCompleted, onFailed or onCanceled.
            mUserTask = new NetworkTasks.UpdateProfileTask(this, profile, this);
            mUserTask.execute((Void) null);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled when the screen is destroyed; cancel(true) also asks for
        // the running work to be interrupted.
        if (mUserTask != null) {
            mUserTask.cancel(true);
        }
        if (mProfileTask != null) {
            mProfileTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onCompleted(User user) {
        // Clearing mUserTask first lets attemptSignUp run again later. The user is stored and
        // saved before getUserID is read, so the ID given to the profile fetch is read after the
        // new user has been saved.
        mUserTask = null;
        SharedData.createInstance().user = user;
        SharedData.createInstance().savePrefs(this);
        mProfileTask = new NetworkTasks.UserProfileTask(this,
                SharedData.createInstance().getUserID(this), this);
        mProfileTask.execute();
    }

    @Override
    public void onFailed(String message) {
        // Clearing the task and restoring the form lets the user correct the input and tap again.
        mUserTask = null;
        Utils.showProgress(this, mProgressView, mContainerView, false);
        MessageDialogFragment regFragment = MessageDialogFragment.newInstance(getString(R.string.muslims_live),
                message, null);
        regFragment.show(getSupportFragmentManager(), "signup_results");
    }

    @Override
    public void onCanceled() {
    }

    @Override
    public void onProfileCompleted(Profile profile) {
        // The fetched profile is stored in SharedData before PostsActivity starts. This activity
        // then finishes, so going back does not return to the form.
        mProfileTask = null;
        SharedData.createInstance().profile = profile;
        startActivity(new Intent(this, PostsActivity.class));
        finish();
    }

    @Override
    public void onProfileFailed(String message) {
        // This is reached only after sign-up succeeded, so the form comes back while the new user
        // is already stored in SharedData.
        mProfileTask = null;
        Utils.showProgress(this, mProgressView, mContainerView, false);
        MessageDialogFragment regFragment = MessageDialogFragment.newInstance(getString(R.string.muslims_live),
                message, null);
        regFragment.show(getSupportFragmentManager(), "profile_results");
    }

    @Override
    public void onProfileCanceled() {
    }
}
