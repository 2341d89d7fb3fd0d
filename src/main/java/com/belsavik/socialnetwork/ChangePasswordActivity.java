/*
 * Lets a signed-in user change their password: onCreate wires the three fields and the save
 * button, attemptPasswordChange validates input and starts a NetworkTasks.ChangePasswordTask, and
 * the task reports back through onCompleted or onFailed. mJsonTask is the shared guard: non-null
 * while a request runs, it blocks a second submit and is cancelled in onDestroy. Each result
 * callback clears it, hides the progress view and shows the outcome in a MessageDialogFragment.
 */
package com.belsavik.socialnetwork;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.fragments.dialog.MessageDialogFragment;
import com.belsavik.socialnetwork.interfaces.OnAsyncUserCompleteListener;
import com.belsavik.socialnetwork.model.User;
import com.belsavik.socialnetwork.utils.NetworkTasks;
import com.belsavik.socialnetwork.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, OnAsyncUserCompleteListener {

    private View mContainerView;
    private View mProgressView;
    /**
     * Running change request, or null when idle; a non-null value makes attemptPasswordChange
     * return at once.
     */
    private NetworkTasks.ChangePasswordTask mJsonTask;
    private AppCompatEditText currentPasswordEditText;
    private AppCompatEditText passwordEditText;
    private AppCompatEditText repeatPasswordEditText;
    private AppCompatButton saveButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarToolbar().setSubtitle(R.string.change_password);
        mProgressView = findViewById(R.id.progress_container);
        mContainerView = findViewById(R.id.container);
        // Starts with the form visible and the progress view hidden; attemptPasswordChange flips
        // this once a request is sent.
        Utils.showProgress(this, mProgressView, mContainerView, false);
        currentPasswordEditText = (AppCompatEditText) findViewById(R.id.change_password_current_password_editText);
        passwordEditText = (AppCompatEditText) findViewById(R.id.change_password_password_editText);
        repeatPasswordEditText = (AppCompatEditText) findViewById(R.id.change_password_repeat_password_editText);
        saveButton = (AppCompatButton) findViewById(R.id.change_password_button);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_change_password;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == saveButton.getId()) {
            attemptPasswordChange();
        }
    }

    /**
     * Validates every field before any network call. The current-password check and the
     * new-password chain both run, so both fields can show errors at once; focusView ends on the
     * last field flagged, the new password when both fail.
     */
    public void attemptPasswordChange() {
        if (mJsonTask != null) {
            return;
        }

        // Reset errors.
        currentPasswordEditText.setError(null);
        // repeatPasswordEditText never receives an error, so only these two fields need clearing.
        passwordEditText.setError(null);

        // Store values at the time of the change attempt.
        String currentPassword = currentPasswordEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String repeatPassword = repeatPasswordEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;


        if (TextUtils.isEmpty(currentPassword)) {
            currentPasswordEditText.setError(getString(R.string.password_empty));
            cancel = true;
            focusView = currentPasswordEditText;
        }

        // The new-password checks form one chain, so at most one message shows. Sameness is tested
        // first, so an empty current and empty new password report "same" rather than "empty". A
        // mismatch with the repeat field is only reported for passwords longer than five
        // characters. Example: "abc" with repeat "xyz" gets the length error, while "abcdef" with
        // repeat "abcdeg" gets the mismatch.
        if (currentPassword.equals(password)) {
            passwordEditText.setError(getString(R.string.old_new_password_same_error));
            cancel = true;
            focusView = passwordEditText;
        } else if ((password.length() > 5) && !password.equals(repeatPassword)) {
            passwordEditText.setError(getString(R.string.password_do_not_match));
            cancel = true;
            focusView = passwordEditText;
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.password_empty));
            cancel = true;
            focusView = passwordEditText;
        } else if (password.length() <= 5) {
            passwordEditText.setError(getString(R.string.error_invalid_password));
            cancel = true;
            focusView = passwordEditText;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // Request body: the stored user id plus the old and new passwords.
                jsonObject.put("user_id",SharedData.createInstance().getUserID(this));
                jsonObject.put("old_password",currentPassword);
                jsonObject.put("new_password",password);
                // Progress is shown before the task starts, so the form is hidden while the
                // request is in flight.
                Utils.showProgress(this, mProgressView, mContainerView, true);
                mJsonTask = new NetworkTasks.ChangePasswordTask(this, jsonObject, this);
                mJsonTask.execute((Void) null);
            } catch (JSONException e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a request still running when the activity is destroyed.
        if (mJsonTask != null) {
            mJsonTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onCompleted(User user) {
        // Clearing the task first allows another change attempt once this one has finished.
        mJsonTask = null;
        // The returned user replaces the one in the shared singleton and is persisted, so later
        // screens see the updated record.
        SharedData.createInstance().user = user;
        SharedData.createInstance().savePrefs(this);
        Utils.showProgress(this, mProgressView, mContainerView, false);
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(getString(R.string.muslims_live), getString(R.string.password_changed), null);
        dialogFragment.show(getSupportFragmentManager(), "change_results");
    }

    @Override
    public void onFailed(String message) {
        mJsonTask = null;
        Utils.showProgress(this, mProgressView, mContainerView, false);
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(getString(R.string.muslims_live), message, null);
        dialogFragment.show(getSupportFragmentManager(), "change_results");
    }

    @Override
    public void onCanceled() {

    }
}
