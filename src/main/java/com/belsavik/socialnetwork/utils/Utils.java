/*
 * Static helpers shared across the app: server request keys, server paths, preference names and
 * user and post type codes as constants, plus functions for network checks, Base64 conversion of
 * bitmaps and text, dialog and progress-view handling, list height sizing, image name and URL
 * building, and geocoding. The class keeps no mutable state, and each method works only on its
 * arguments and the Android services reached through the given Context. getPicPath and
 * getPostPicPath join SERVER_URL with an "images/" folder, the same folder NO_IMG_URL points into.
 * No call order is required.
 */
package com.belsavik.socialnetwork.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belsavik.socialnetwork.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {

	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";

	// GCM url
	public static final String GCM_URL = "https://api.social-server.example/add_device.php";

	public static final String PROPERTY_APP_VERSION = "appVersion";

	// Server parameters
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String KEY_SUCCESS = "success";
	public static final String KEY_ERROR = "error";

	public static final String KEY_DETAIL = "detail";
	public static final String KEY_EMPTY_NAME = "sys";

	public static final String KEY_NETWORK_ERROR = "network_error";
	public static final String KEY_NETWORK_MESSAGE = "message";
	/**
	 * KEY_MESSAGE, KEY_NETWORK_MESSAGE and EXTRA_MESSAGE all hold "message", so they are
	 * interchangeable as keys.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_POST_TYPES = "post_types";
	public static final String KEY_USER_TYPE = "user_type";
	public static final String KEY_FRIENDS_LIST = "friends_list";
	public static final String KEY_POST_ID = "post_id";

	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";

	public static final String KEY_PAGE_NUMBER = "page_no";

	public static final String KEY_EMAIL = "email";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_NEW_PASSWORD = "new_password";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_USER_ID_FB = "user_id_fb";
	public static final String KEY_IMAGE = "image";
	/**
	 * KEY_FB_ID and KEY_ID share "id", and KEY_FB_EMAIL and KEY_EMAIL share "email".
	 */
	public static final String KEY_FB_ID = "id";
	public static final String KEY_FB_FIRST_NAME = "first_name";
	public static final String KEY_FB_LAST_NAME = "last_name";
	public static final String KEY_FB_EMAIL = "email";

	public static final String KEY_STATUS = "status";
	public static final String KEY_NAME = "name";
	public static final String KEY_ID = "id";

	public static final String KEY_FOLLOWER_ID = "follower_id";
	public static final String KEY_FOLLOWED_ID = "followed_id";

	// User_types
	public static final int USER_TYPE_LOCAL = 0;
	/**
	 * getPicPath builds a server URL only for USER_TYPE_LOCAL (0); any other value, this one
	 * included, leaves the picture name untouched.
	 */
	public static final int USER_TYPE_FB = 1;

	// Post types
	public static final int POST_TYPE_ME = 1;
	public static final int POST_TYPE_EVERYONE = 2;
	public static final int POST_TYPE_FOLLOWING = 3;

	public static final String SERVER_URL = "https://api.social-server.example/";

	/**
	 * Resolves to SERVER_URL followed by "images/noimage.png".
	 */
	public static final String NO_IMG_URL = SERVER_URL + "images/noimage.png";

	// Sharedpref file name
	public static final String FILE_NAME = "socialAppData_ObnoRel";

	// Common shared pref keys
	public static final String KEY_SHARED_PREF = "social_network_prefs";
	public final static String PREF_TOKEN = "token";
	public final static String PREF_USER_NAME = "username";
	public final static String PREF_USER_ID = "userID";
	public final static String PREF_USER_PIC = "pic_url";
	public final static String PREF_USER_TYPE = "employeeType";
	public final static String PREF_LOGIN_NAME = "login_name";
	public final static String PREF_LOGIN_PASSWORD = "login_password";

	public static SharedPreferences getPreferences(Context context) {

		// Every call opens the same private preferences file named by KEY_SHARED_PREF, so values
		// written through one returned instance are seen by later calls.
		SharedPreferences mPreferences = context.getSharedPreferences(Utils.KEY_SHARED_PREF, Context.MODE_PRIVATE);
		return mPreferences;
	}

	/**
	 * Check the Network status
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// Devices without wifi or mobile radio return null for that type
		NetworkInfo wifiNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Only the wifi and mobile network types are checked; the result is true if either of them
		// reports connected.
		if ((wifiNetwork != null && wifiNetwork.isConnected())
				|| (mobileNetwork != null && mobileNetwork.isConnected())) {
			return true;
		}
		return false;
	}

	public static boolean isCharacterString(String str) {
		// True when the string contains no digit: "abc" and "" give true, "a1b" gives false; a
		// null argument throws NullPointerException.
		return !str.matches(".*\\d.*");
	}

	public static Drawable getTintedDrawable(Context context, int drawable, int color, PorterDuff.Mode type) {
		Drawable tintedDrawable = ContextCompat.getDrawable(context, drawable);
		// Wrapping lets the tint and mode be applied through DrawableCompat, and the wrapped
		// drawable, not the original, is what gets returned.
		tintedDrawable = DrawableCompat.wrap(tintedDrawable);
		DrawableCompat.setTint(tintedDrawable, color);
		DrawableCompat.setTintMode(tintedDrawable, type);

		return tintedDrawable;
	}

	public static String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect; Base64.DEFAULT output is
		// line-wrapped and ends with a newline.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String temp = Base64.encodeToString(b, Base64.DEFAULT);
		return temp;
	}

	public static Bitmap StringToBitMap(String encodedString) {
		try {
			// Malformed Base64 throws IllegalArgumentException and lands in the catch; bytes that
			// are not an image make decodeByteArray return null, so both cases yield null.
			byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
			return bitmap;
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	public static String encodeBase64(String data) {
		String base64 = "";
		try {
			// On an encoding failure the method returns the empty string it started with; a null
			// argument throws NullPointerException before the try can help.
			byte[] string = data.getBytes("UTF-8");
			base64 = Base64.encodeToString(string, Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return base64;
	}

	public static String decodeBase64(String data) {
		String text = null;
		try {
			// Malformed input throws IllegalArgumentException, which the IOException handler does
			// not catch, so it reaches the caller.
			byte[] dataSt = Base64.decode(data, Base64.DEFAULT);
			text = new String(dataSt, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	public static Dialog getProgressDialog(Context context) {
		ProgressDialog pDialog = new ProgressDialog(context);

		pDialog.setMax(100);
		// With both cancel paths off, neither the back key nor an outside touch dismisses the
		// dialog; the caller must dismiss it.
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);

		pDialog.setMessage(context.getString(R.string.progress_dialog_message));
		return pDialog;
	}

	public static void setTotalHeightListView(ListView listView) {
		// The list's adapter must be a BaseAdapter, or this cast throws ClassCastException.
		BaseAdapter mAdapter = (BaseAdapter) listView.getAdapter();

		int totalHeight = 0;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			// A null convertView makes each row build a new view, and unspecified measure specs
			// let it report its natural height.
			View mView = mAdapter.getView(i, null, listView);

			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();
			Log.w("HEIGHT" + i, String.valueOf(totalHeight));

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 50 px with a 2 px divider give 150 + 2 * 2
		// = 154; an empty adapter gives 0.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(mAdapter.getCount() - 1, 0));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
	public static void showProgress(final Context context, final View mProgressView, final View mContainer, final boolean show) {
		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which
				// allow
				// for very easy animations. If available, use these APIs to
				// fade-in
				// the progress spinner.
				int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

				// Visibility is applied before the fade starts and again in onAnimationEnd; the
				// alpha is left at 0 for the hidden view and 1 for the shown one.
				mContainer.setVisibility(show ? View.GONE : View.VISIBLE);
				mContainer.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mContainer.setVisibility(show ? View.GONE : View.VISIBLE);
							}
						});

				mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
							}
						});
			} else {
				// The ViewPropertyAnimator APIs are not available, so simply
				// show
				// and hide the relevant UI components.
				mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				// Without animation the two views simply swap visibility; any exception in this
				// method is swallowed, leaving the views in whatever state they reached.
				mContainer.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		} catch (Exception ex) {

		}
	}

	public static int getAppVersion(Context context) {
		try {
			// Reads the versionCode of the app's own package; the not-found case is rethrown
			// unchecked, so callers need no catch.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static String getPicPath(String picName, int picType) {
		String picPath = "";
		// "a.jpg" with USER_TYPE_LOCAL becomes SERVER_URL + "images/a.jpg"; any other type returns
		// the name as given.
		if (picType == Utils.USER_TYPE_LOCAL)
			picPath = Utils.SERVER_URL + "images/" + picName;
		else
			picPath = picName;

		return picPath;
	}

	public static String getPostPicPath(String picName) {
		return Utils.SERVER_URL + "images/" + picName;
	}

	public static String getPicKeyProfile(int id) {

		// The timestamp uses the device's default time zone at one-second resolution, so two calls
		// for the same id within one second produce the same name, e.g.
		// "USER_7_<yyyyMMdd_HHmmss>.jpg".
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "USER_" + id + "_" + timeStamp + ".jpg";
		return imageFileName;
	}

	public static String getPicKeyPost(int id) {

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "POST_USER_" + id + "_" + timeStamp + ".jpg";
		return imageFileName;
	}

	public static LatLng getLocationFromAddress(Context context, String strAddress) {

		Geocoder coder = new Geocoder(context);
		List<Address> address;
		LatLng p1 = null;

		try {
			// May throw an IOException
			address = coder.getFromLocationName(strAddress, 5);
			if (address == null) {
				return null;
			}
			// An empty result list makes get(0) throw IndexOutOfBoundsException, which the catch
			// absorbs, so the method returns null just as for a geocoder failure.
			Address location = address.get(0);
			p1 = new LatLng(location.getLatitude(), location.getLongitude() );

		} catch (Exception ex) {

		}

		return p1;
	}

}
