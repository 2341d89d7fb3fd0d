/*
 * Signs a user in, by email and password or through Facebook, then loads their profile and opens
 * PostsActivity, or shares a post that was waiting for sign-in. onCreate builds the form, restores
 * that pending post from its JSON extra, and starts GCM registration when no registration id is
 * valid for the current app version. onResume attaches the listeners and sends an already
 * logged-in user straight on. Both sign-in paths end in the same UserProfileTask, whose result
 * reaches onProfileCompleted; the Facebook path first registers the user through
 * UpdateProfileTask. Task fields are non-null while their task runs, are cleared in the callbacks
 * and are cancelled in onDestroy, and user, profile and access token are shared through the
 * SharedData instance.
 */
package com.belsavik.socialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.fragments.dialog.MessageDialogFragment;
import com.belsavik.socialnetwork.interfaces.OnAsyncCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncLoginCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncProfileCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncUserCompleteListener;
import com.belsavik.socialnetwork.model.Post;
import com.belsavik.socialnetwork.model.Profile;
import com.belsavik.socialnetwork.model.User;
import com.belsavik.socialnetwork.utils.NetworkTasks.LoginTask;
import com.belsavik.socialnetwork.utils.NetworkTasks.SendJSONTask;
import com.belsavik.socialnetwork.utils.NetworkTasks.UpdateProfileTask;
import com.belsavik.socialnetwork.utils.NetworkTasks.UserProfileTask;
import com.belsavik.socialnetwork.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.GraphJSONArrayCallback;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tasks report back through these listener interfaces, which are told apart by signature:
 * onCompleted(User) receives the Facebook sign-up result and onCompleted(int, String) the password
 * reset result.
 */
public class SignInActivity extends AppCompatActivity implements
		OnClickListener, OnAsyncUserCompleteListener, 
		OnAsyncLoginCompleteListener, OnAsyncProfileCompleteListener, OnAsyncCompleteListener {

	/**
	 * Intent extra key for a Post serialised to JSON by signInAndPost and decoded again in
	 * onCreate.
	 */
	private static final String EXTRA_POST = "post_extra";
	private static final String TAG = "SignIn";

	/**
	 * Created in onCreate and registered on the Facebook button in onResume; onActivityResult must
	 * forward results to it, or the login callback never fires.
	 */
	CallbackManager callbackManager;
	private LoginButton mFacebookLoginButton;
	private Toolbar toolbar;
	private AppCompatAutoCompleteTextView mEmailEditText;
	private AppCompatEditText mPasswordEditText;
	private AppCompatCheckBox mRememberCheckbox;
	private AppCompatButton mSignInButton;
	private AppCompatButton mSignUpButton;
	private AppCompatButton mForgotPassword;
	
	/**
	 * These four task fields double as busy flags: attemptLogin and resetPassword refuse to start
	 * a second task while theirs is non-null.
	 */
	private UserProfileTask mProfileTask;
	private LoginTask mAuthTask;
	private UpdateProfileTask mFbSignupTask;
	private SendJSONTask mResetTask;
	
	private View mProgressView;

	private View mContainerView;

	/**
	 * Post to share once sign-in succeeds; null when the activity was started without EXTRA_POST,
	 * and then sign-in ends in PostsActivity.
	 */
	private Post post;
	
	private GoogleCloudMessaging gcm;
	private AsyncTask<Void, Void, String> gcmTask = null;
	private SendJSONTask followTask;
	
	/**
	 * Assigned on the GCM worker thread in registerInBackground and read there by
	 * sendRegistrationIdToBackend.
	 */
	String regid;

	/**
	 * Returns the stored id only when it was saved under the current app version, otherwise "".
	 * Example: id saved with appVersion 3, app now at version 4, so the result is "" and onCreate
	 * registers again. A missing appVersion reads as Integer.MIN_VALUE, which differs from any
	 * ordinary version number.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = Utils.getPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, the stored registration id is not used
		int registeredVersion = prefs.getInt("appVersion",
				Integer.MIN_VALUE);
		int currentVersion = Utils.getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	 * The Post travels as a Gson JSON string because an Intent extra cannot hold an arbitrary
	 * object; onCreate turns it back into a Post.
	 */
	public static void signInAndPost(Activity context, Post post){
		Intent intent = new Intent(context, SignInActivity.class);
		Gson gson = new GsonBuilder().create();
		String postString = gson.toJson(post);
		intent.putExtra(EXTRA_POST, postString);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK and the callback manager are set up before setContentView inflates the layout
		// that holds the Facebook login button.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.activity_sign_in);
		
		PostsActivity.readFile(this);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.grey_0));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.grey_0));
        toolbar.setSubtitle(R.string.title_activity_sign_in);
        
		mContainerView = findViewById(R.id.container);
		mProgressView = findViewById(R.id.sign_in_progress);

		final Intent intent = getIntent();
		// Without the extra, post stays null, and onLoggedIn and onProfileCompleted skip sharing.
		if (intent.hasExtra(EXTRA_POST)) {
			String postString = intent.getStringExtra(EXTRA_POST);
			Gson gson = new GsonBuilder().create();
			post = gson.fromJson(postString, Post.class);
		} else {
			post = null;
		}
		
		mEmailEditText = (AppCompatAutoCompleteTextView)findViewById(R.id.sign_in_email);
		mPasswordEditText = (AppCompatEditText)findViewById(R.id.sign_in_password);
		mRememberCheckbox = (AppCompatCheckBox)findViewById(R.id.sign_in_remeber_check);
		mSignInButton = (AppCompatButton)findViewById(R.id.sign_in_button);
		mForgotPassword = (AppCompatButton)findViewById(R.id.sing_in_reset_password);
		mForgotPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
		mSignUpButton = (AppCompatButton)findViewById(R.id.sing_in_sign_up);

		// GCM registration is only attempted with Play services present. The spinner shown here is
		// hidden in registerInBackground's onPostExecute.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(this);

			Log.v("GCM ID:",regid);
			// An empty id means none was stored or the app version changed since it was stored.
			if (regid.isEmpty()) {
				Utils.showProgress(SignInActivity.this, mProgressView, mContainerView, true);
				registerInBackground(SignInActivity.this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
				
		// Listeners are attached in onResume, so they are set again each time the activity returns
		// to the foreground.
		mSignUpButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
				SignInActivity.this.finish();
			}
		});

		mFacebookLoginButton = (LoginButton)findViewById(R.id.fb_login_button);
		mPasswordEditText
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// R.id.login is the IME action id matched here; EditorInfo.IME_NULL is
						// what an Enter key press reports.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		mSignInButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		// The email permission lets the profile request in retrieveUserProfile read the email
		// field.
		mFacebookLoginButton.setReadPermissions("public_profile",  "user_friends", "email");

		mFacebookLoginButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						// The token kept in SharedData is read by both Graph requests below, and
						// onProfileCompleted uses its presence to decide on friend auto-follow.
						SharedData.createInstance().accessToken = loginResult.getAccessToken();
						Log.v("Token:", SharedData.createInstance().accessToken.getUserId());
						retrieveUserProfile();
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException exception) {
						Toast.makeText(SignInActivity.this, "Exception:"+exception.getMessage(), Toast.LENGTH_LONG).show();
					}
				});

		
		// A logged-in user skips the form: online, the profile is refreshed and handled by
		// onProfileCompleted; offline, stored data is loaded and PostsActivity opens at once.
		if (SharedData.createInstance().isLoggedIn(SignInActivity.this)){
			if (Utils.isOnline(SignInActivity.this)){
				Utils.showProgress(SignInActivity.this, mProgressView, mContainerView, true);
				mProfileTask = new UserProfileTask(SignInActivity.this, SharedData.createInstance().getUserID(SignInActivity.this), SignInActivity.this);
				mProfileTask.execute();
			}else{
				PostsActivity.readFile(SignInActivity.this);
				startActivity(new Intent(SignInActivity.this, PostsActivity.class));
				SignInActivity.this.finish();
			}
		}

	}

	/**
	 * Sends a reset request for the typed email. The password field must be empty and the email
	 * must contain '@'. Email is checked last, so when both fields fail (email empty, password
	 * "x") focus lands on the email field. A second tap while mResetTask is non-null does nothing.
	 */
	private void resetPassword() {
		if (mResetTask == null) {
			mEmailEditText.setError(null);
			mPasswordEditText.setError(null);

			String email = mEmailEditText.getText().toString();
			String password = mPasswordEditText.getText().toString();

			boolean cancel = false;
			View focusView = null;
			
			if (!TextUtils.isEmpty(password)) {
				mPasswordEditText.setError(getString(R.string.clear_password_to_reset));
				focusView = mPasswordEditText;
				cancel = true;
			}

			if (TextUtils.isEmpty(email)) {
				mEmailEditText.setError(getString(R.string.error_email_required));
				focusView = mEmailEditText;
				cancel = true;
			} else if (!isEmailValid(email)) {
				mEmailEditText.setError(getString(R.string.error_invalid_email));
				focusView = mEmailEditText;
				cancel = true;
			}

			if (cancel) {
				focusView.requestFocus();
			} else {
				// Show a progress spinner, and kick off a background task to
				// perform the user password reset attempt.
				try {
					// Request body is {"email": <typed email>}; the result comes back to
					// onCompleted(int, String) or onFailed(int, String), which clear mResetTask.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("email", email);
					Utils.showProgress(SignInActivity.this, mProgressView, mContainerView, true);
					mResetTask = new SendJSONTask(SignInActivity.this, 1, jsonObject, "https://api.social.example/lost_password.php", SignInActivity.this);
					mResetTask.execute((Void) null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests the Facebook user's fields with a Graph "me" call, fills a Profile and sends it
	 * with UpdateProfileTask, whose result reaches onCompleted(User) or onFailed(String). Each
	 * field is copied only if present, so a user who withheld email gets a Profile without one.
	 */
	private void retrieveUserProfile() {
		GraphRequest request = 	GraphRequest.newMeRequest(SharedData.createInstance().accessToken, new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
				Log.v("User Profile", object.toString() +":"+response.toString());
				Profile user = new Profile();
				try {
					if (object.has("picture")){
						// The picture URL sits two levels down, under picture.data.url.
						user.setPicUrl(object.getJSONObject("picture").getJSONObject("data").getString("url"));
						Log.v("Pic", user.getPicUrl());
					}
					if (object.has("id")){
						user.setUserIdFb(object.getString("id"));
					}
					if (object.has("first_name")){
						user.setFname(object.getString("first_name"));
					}
					if (object.has("last_name")){
						user.setLname(object.getString("last_name"));
					}
					if (object.has("email")){
						user.setEmail(object.getString("email"));
					}
					// Marking the profile as a Facebook user lets onProfileCompleted choose the
					// friend auto-follow path.
					user.setUserType(Utils.USER_TYPE_FB);
					
					// This is "" when GCM registration has not finished or failed.
					user.setDeviceId(getRegistrationId(SignInActivity.this));
					
					mFbSignupTask = new UpdateProfileTask(SignInActivity.this, user, SignInActivity.this);
					Utils.showProgress(SignInActivity.this, mProgressView, mContainerView, true);
					mFbSignupTask.execute();
				} catch (Exception e) {
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,picture.type(large),first_name,last_name,name,email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Fetches the Facebook friends list and asks the server to follow each friend. Body shape:
	 * {"user_id": id, "friends_list": [{"user_id_fb": "11"}, {"user_id_fb": "22"}]} for two
	 * friends. A null or empty list goes straight to PostsActivity, and so does either outcome of
	 * the follow request.
	 */
	private void autoFollowUserFriends() {
		GraphRequest request = 	GraphRequest.newMyFriendsRequest(SharedData.createInstance().accessToken, new GraphJSONArrayCallback() {
			
			@Override
			public void onCompleted(JSONArray jsonArray, com.facebook.GraphResponse response) {
				Log.v("User Friends", String.valueOf(jsonArray));
				if (jsonArray != null && jsonArray.length() > 0){
			    	JSONObject jsonObject = new JSONObject();
			    	try {
						jsonObject.put("user_id", SharedData.createInstance().getUserID(SignInActivity.this));
						JSONArray array = new JSONArray();
						for (int i=0; i< jsonArray.length(); i++){
					    	String friendId = jsonArray.getJSONObject(i).getString("id");
					    	JSONObject object = new JSONObject();
					    	object.put("user_id_fb", friendId);
					    	array.put(object);
						}
						jsonObject.put("friends_list", array);
						
						// A separate listener is needed because this activity's own
						// onCompleted(int, String) handles the password reset result and would
						// show the reset dialog instead.
						followTask = new SendJSONTask(SignInActivity.this, 1, jsonObject, "https://api.social.example/autofollow.php", new OnAsyncCompleteListener() {
							
							@Override
							public void onFailed(int task, String errorMessage) {
								followTask = null;
								startActivity(new Intent(SignInActivity.this, PostsActivity.class));
								SignInActivity.this.finish();
							}
							
							@Override
							public void onCompleted(int task, String message) {
								followTask = null;
								startActivity(new Intent(SignInActivity.this, PostsActivity.class));
								SignInActivity.this.finish();
							}

							@Override
							public void onCanceled() {
								
							}
						});
						followTask.execute();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					startActivity(new Intent(SignInActivity.this, PostsActivity.class));
					SignInActivity.this.finish();
				}
			}
		});
		request.executeAsync();
	}

	/**
	 * cancel(true) also interrupts the task's worker thread. Data is saved through PostsActivity
	 * before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		if (mAuthTask != null){
			mAuthTask.cancel(true);
		}
		if (mProfileTask != null){
			mProfileTask.cancel(true);
		}
		if (mFbSignupTask != null){
			mFbSignupTask.cancel(true);
		}
		if (followTask != null){
			followTask.cancel(true);
		}
		if (mResetTask != null){
			mResetTask.cancel(true);			
		}
		
		PostsActivity.saveData(this);
		
		super.onDestroy();
	}

	/**
	 * Validates the form and starts LoginTask, whose result arrives in onLoggedIn or
	 * onLoginFailed. An empty password is not flagged, while a non-empty one must pass
	 * isPasswordValid. An email without '@', such as "bob", gets the invalid-email error, and
	 * since email is checked last it takes focus over a password error.
	 */
	public void attemptLogin() {
		if (mAuthTask != null) {
			return;
		}

		mEmailEditText.setError(null);
		mPasswordEditText.setError(null);

		String email = mEmailEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();

		boolean cancel = false;
		View focusView = null;

		if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
			mPasswordEditText.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordEditText;
			cancel = true;
		}

		if (TextUtils.isEmpty(email)) {
			mEmailEditText.setError(getString(R.string.error_field_required));
			focusView = mEmailEditText;
			cancel = true;
		} else if (!isEmailValid(email)) {
			mEmailEditText.setError(getString(R.string.error_invalid_email));
			focusView = mEmailEditText;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.

			Utils.showProgress(SignInActivity.this, mProgressView, mContainerView, true);
			mAuthTask = new LoginTask(SignInActivity.this, SignInActivity.this, email, password);
			mAuthTask.execute((Void) null);
		}
	}

	/**
	 * Only the presence of '@' is checked, so "a@" passes.
	 */
	private boolean isEmailValid(String email) {
		return email.contains("@");
	}

	private boolean isPasswordValid(String password) {
		return password.length() > 0;
	}


	@Override
	public void onLoggedIn(User user) {
		mAuthTask = null;
		SharedData.createInstance().user = user;
		SharedData.createInstance().savePrefs(SignInActivity.this);
		if (post != null){
			SocialNetwork.sharePost(SignInActivity.this, post);
		}else {
			mProfileTask = new UserProfileTask(SignInActivity.this, SharedData.createInstance().getUserID(SignInActivity.this), SignInActivity.this);
			mProfileTask.execute();
		}
	}

	@Override
	public void onLoginFailed(String message) {
		mAuthTask = null;
		Utils.showProgress(SignInActivity.this, mProgressView, mContainerView, false);
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance(getString(R.string.muslims_live), message, null);
		newFragment.show(getSupportFragmentManager(), "login_results");
	}

	@Override
	public void onLoginCancelled() {
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onProfileCompleted(Profile profile) {
		mProfileTask = null;
		SharedData.createInstance().profile = profile;
		if (post != null){
			SocialNetwork.sharePost(SignInActivity.this, post);
		} else if (SharedData.createInstance().accessToken != null && profile.getUserType() == Utils.USER_TYPE_FB){
			autoFollowUserFriends();
		}else {
			startActivity(new Intent(SignInActivity.this, PostsActivity.class));
			SignInActivity.this.finish();
		}
	}

	@Override
	public void onProfileFailed(String message) {
		Utils.showProgress(SignInActivity.this, mProgressView, mContainerView, false);
		mProfileTask = null;
		if (SharedData.createInstance().accessToken!= null && SharedData.createInstance().isLoggedIn(SignInActivity.this)){
			retrieveUserProfile();
		}
	}

	@Override
	public void onProfileCanceled() {
		
	}
	
    /**
     * Returns false whenever Play services are unavailable, so GCM registration is skipped this
     * launch. A recoverable error shows the system dialog with request code PLAY_SERVICES_RESOLUTION_REQUEST. An unrecoverable
     * one closes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        Utils.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
    
	/**
	 * Saves the id together with the current app version, which getRegistrationId compares on
	 * later launches. commit() writes synchronously, and it is called on the GCM worker thread.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = Utils.getPreferences(context);
		int appVersion = Utils.getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}
	
	/**
	 * gcm.register blocks on the network, so it runs in doInBackground. On IOException, or when the
	 * server does not take the id, nothing is stored, which leaves getRegistrationId returning ""
	 * and causes registration to be tried again on the next onCreate.
	 */
	private void registerInBackground(final Context context) {
		gcmTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					String SENDER_ID = context.getString(R.string.gcm_sender_id);
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					// Stored only once the server has the id, so a failed attempt never leaves an
					// id in preferences that the server does not know.
					if (sendRegistrationIdToBackend())
						storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.v("GCM ID", msg);
				// Hides the spinner shown in onCreate before registration started, whether
				// registration worked or not.
				Utils.showProgress(context, mProgressView, mContainerView, false);
				gcmTask = null;
			}
		}.execute(null, null, null);
	}

	/**
	 * Its boolean decides whether registerInBackground stores the id locally.
	 */
	private boolean sendRegistrationIdToBackend() {
		return SocialNetwork.sendRegistrationIdToBackend(regid, this);
	}

	@Override
	public void onCompleted(User user) {
		mFbSignupTask = null;
		SharedData.createInstance().user = user;
		SharedData.createInstance().savePrefs(SignInActivity.this);
		mProfileTask = new UserProfileTask(SignInActivity.this, SharedData.createInstance().getUserID(SignInActivity.this), SignInActivity.this);
		mProfileTask.execute();
	}

	@Override
	public void onFailed(String errorMessage) {
		mFbSignupTask = null;
		Utils.showProgress(SignInActivity.this, mProgressView, mContainerView, false);
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance(getString(R.string.muslims_live), errorMessage, null);
		newFragment.show(getSupportFragmentManager(), "login_results");
	}

	@Override
	public void onCompleted(int task, String message) {
		mResetTask = null;
		Utils.showProgress(SignInActivity.this, mProgressView, mContainerView, false);
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance(getString(R.string.muslims_live), message, null);
		newFragment.show(getSupportFragmentManager(), "lost_results");
	}

	@Override
	public void onFailed(int task, String errorMessage) {
		mResetTask = null;
		Utils.showProgress(SignInActivity.this, mProgressView, mContainerView, false);
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance(getString(R.string.muslims_live), errorMessage, null);
		newFragment.show(getSupportFragmentManager(), "lost_results");
	}

	@Override
	public void onCanceled() {
		
	}
}
