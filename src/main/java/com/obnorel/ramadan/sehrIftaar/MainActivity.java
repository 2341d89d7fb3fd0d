/*
 * Builds the app's main screen. On creation it restores saved user data from a private JSON file,
 * copies the default preferences into the shared SharedUserData object, picks a location provider
 * and starts a background reverse-geocoding task on the last known position. That task either
 * stores the found city and country as the first saved location or returns the "-1" marker; on
 * "-1", onPostExecute opens a country dialog, and choosing a country opens a city dialog that
 * leads to onCitySelected. Both outcomes then reschedule alarms, build a ViewPager with one
 * TodayFragment per saved location and hide the progress view, while the drawer list shows the
 * same location list. Preference changes update the shared object and reschedule alarms for every
 * location, and onDestroy writes the shared object back to the file that onCreate read.
 */
package com.obnorel.ramadan.sehrIftaar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavik.pray.library.BaseActivity;
import com.belsavik.pray.library.adapters.LocationsAdapter;
import com.belsavik.pray.library.data.SharedAppData;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.database.LocationDataBase;
import com.belsavik.pray.library.fragments.TodayFragment;
import com.belsavik.pray.library.fragments.dialogs.CitiesDialogFragment;
import com.belsavik.pray.library.fragments.dialogs.CitySelected;
import com.belsavik.pray.library.fragments.dialogs.CountriesDialogFragment;
import com.belsavik.pray.library.fragments.dialogs.CountrySelected;
import com.belsavik.pray.library.fragments.dialogs.ExitDialogFragment;
import com.belsavik.pray.library.model.City;
import com.belsavik.pray.library.model.Country;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.utils.ActionsButtonClicked;
import com.belsavik.pray.library.utils.NotifyLocationAdded;
import com.belsavik.pray.library.utils.Utils;
import com.belsavik.socialnetwork.SocialNetwork;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.gson.Gson;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.FullScreen;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Main activity showing the prayer times of the saved locations, with a
 * navigation drawer.
 */
public class MainActivity extends BaseActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, CountrySelected,
		CitySelected, ActionsButtonClicked, NotifyLocationAdded,
		android.view.View.OnClickListener {

	private LinearLayout mDrawerContainer;
	private ListView mDrawerCityList;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private boolean mTwoPane;
	/**
	 * Container that SocialNetwork.loadAppsList fills inside the drawer.
	 */
	private LinearLayout drawerLinearLayout;
	/**
	 * Drawer adapter built over the shared mLocations list, so any change to that list shows only
	 * after notifyDataSetChanged.
	 */
	private LocationsAdapter locationsAdapter;
	/**
	 * Created only in onPostExecute when ads are on and the banner ID is non-empty; it stays null
	 * otherwise, which is why onDestroy checks it.
	 */
	private AdView adView;

	private Handler mHandler;

	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Generate 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	/**
	 * The Utils flags and IDs are set first because later steps read them, such as the ads check
	 * in onPostExecute. readFile replaces SharedUserData.instance before any line here reads
	 * getInstance(), so the adapter and the preference values below work on the restored data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.IS_PAID = false;
		Utils.IS_SHOW_ADS = true;
		Utils.SEHR_IFTAR = true;
		Utils.RAMADAN_CALENDAR = true;
		Utils.PAID_PACKAGE = "com.obnorel.prayer.times.pro";
		Utils.GoogleProjectID = "YOUR_GOOGLE_PROJECT_ID";
		Utils.ADMOB_ID = "YOUR_ADMOB_BANNER_ID";
		Utils.ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
		Utils.PLAYHAVEN_TOKEN = "YOUR_PLAYHAVEN_TOKEN";
		Utils.PLAYHAVEN_SECRET = "YOUR_PLAYHAVEN_SECRET";
		// Builds the app's private database folder, for example "/data/data/<package>/databases/",
		// because getDataDirectory() gives "/data".
		Utils.databasePath = Environment.getDataDirectory() + "/data/"
				+ getPackageName() + "/databases/";

		// The result is ignored; with no "UserData" file, or a failed read, the shared object
		// stays as it was before this call.
		readFile();
		SocialNetwork.initializeNetwork(this);

		SocialNetwork.printKeyHash(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerContainer = (LinearLayout) findViewById(R.id.drawer_container);
		mDrawerCityList = (ListView) findViewById(R.id.start_drawer);
		drawerLinearLayout = (LinearLayout) findViewById(R.id.drawer_linear_layout);

		SocialNetwork.loadAppsList(this, drawerLinearLayout);
		// Set up the drawer.

		locationsAdapter = new LocationsAdapter(this, R.layout.spinner_item,
				SharedUserData.getInstance().mLocations);
		// The adapter gets the shared list itself, so locations added later by the geocoding task
		// or the city dialog appear in the drawer once it is notified.
		mDrawerCityList.setAdapter(locationsAdapter);

		mDrawerCityList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mDrawerLayout.closeDrawer(mDrawerContainer);
				// Drawer rows and pager pages both come from mLocations, so a row position is also
				// a page index. Restored rows show before geocoding has built the pager.
				if (mViewPager != null)
					mViewPager.setCurrentItem(position, true);
			}
		});

		// The toggle ties the toolbar's home icon to the drawer; syncState below sets the icon to
		// match whether the drawer is currently open.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		getActionBarToolbar(), R.string.options, /* "open drawer" description */
		R.string.app_name /* "close drawer" description */
		);
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mDrawerToggle.syncState();

		TodayFragment.getTotalHeightofListView(mDrawerCityList);

		// The progress view stays visible until a pager is built in onPostExecute or
		// onCitySelected.
		progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		mStatusText = (TextView) findViewById(R.id.status_text);
		progressContainer.setVisibility(View.VISIBLE);

		// An intent with the "snooz" extra stops any sound still playing. The null check covers
		// the case where no player was ever created.
		if (getIntent().hasExtra("snooz")) {
			if (Utils.mediaPlayer != null) {
				if (Utils.mediaPlayer.isPlaying()) {
					Utils.mediaPlayer.stop();
				}
			}
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Preferences keep these values as strings, so each one is parsed. Method defaults to 3,
		// and the other numbers default to 0. A stored value that is not a number would throw
		// NumberFormatException here.
		SharedUserData.getInstance().calculationMethod = Integer.parseInt(prefs
				.getString(getString(R.string.prefs_last_pray_method), "3"));
		// An Asr setting of 2 is not copied, so juristic keeps its restored value. For example,
		// "1" sets juristic to 1, and "2" leaves it unchanged.
		if (Integer.parseInt(prefs.getString(
				getString(R.string.prefs_asr_pray_method), "0")) != 2)
			SharedUserData.getInstance().juristic = Integer.parseInt(prefs
					.getString(getString(R.string.prefs_asr_pray_method), "0"));
		SharedUserData.getInstance().dateOffset = Integer.parseInt(prefs
				.getString(getString(R.string.prefs_hijri_correction), "0"));
		SharedUserData.getInstance().showMapOnQibla = prefs.getBoolean(
				getString(R.string.prefs_show_map), false);

		SharedUserData.getInstance().showOnGoing = prefs.getBoolean(
				getString(R.string.prefs_show_ongoing_notification), false);
		SharedUserData.getInstance().isIsha90AfterMaghrib = prefs.getBoolean(
				getString(R.string.prefs_isha_15hrs_after_maghrib), false);
		SharedUserData.getInstance().isFajr90BeforeSunrise = prefs.getBoolean(
				getString(R.string.prefs_fajr_15hrs_before_sunrise), false);
		SharedUserData.getInstance().isQiyam90BeforeFajr = prefs.getBoolean(
				getString(R.string.prefs_qiyam_15hrs_before_fajr), true);
		// Get the last known location from the location manager.
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider is GPS when GPS is enabled and the network provider otherwise. Without an
		// active network the passive provider is used in both cases, so GPS on while offline still
		// gives passive.
		boolean gpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		String providerName = gpsEnabled ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// isConnected is also read by ReverseGeocodingTask; when it is false, no geocoder request
		// is made.
		isConnected = false;
		if (activeNetwork != null) {
			isConnected = activeNetwork.isConnectedOrConnecting();
		}
		if (!isConnected) {
			providerName = LocationManager.PASSIVE_PROVIDER;
		}
		// getLastKnownLocation returns null when the provider has no fix. If the device is
		// connected, the task's loc.getLatitude() then throws inside its try, and the exception is
		// caught, leaving no address.
		lastKnownLocation = locationManager
				.getLastKnownLocation(providerName);

		// The task receives the application context, which it uses for the Geocoder and for the
		// LocationDataBase lookups.
		new ReverseGeocodingTask(getApplicationContext(), lastKnownLocation)
				.execute();

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_main;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Both adapters are null until setup finishes. Once they exist, resuming refreshes the pager
	 * and the drawer from the shared location list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mSectionsPagerAdapter != null)
			mSectionsPagerAdapter.notifyDataSetChanged();
		if (locationsAdapter != null)
			locationsAdapter.notifyDataSetChanged();
	}

	/**
	 * Updates only the field whose key matched, using the same parsing and defaults as onCreate,
	 * including leaving juristic alone for an Asr value of 2. Alarms are rescheduled after any key
	 * changes, including keys not listed here.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// compareTo returning 0 means the two strings are equal.
		if (key.compareTo(getString(R.string.prefs_last_pray_method)) == 0)
			SharedUserData.getInstance().calculationMethod = Integer
					.parseInt(sharedPreferences.getString(key, "3"));
		else if (key.compareTo(getString(R.string.prefs_asr_pray_method)) == 0) {
			if (Integer.parseInt(sharedPreferences.getString(key, "0")) != 2)
				SharedUserData.getInstance().juristic = Integer
						.parseInt(sharedPreferences.getString(key, "0"));
		} else if (key.compareTo(getString(R.string.prefs_fajr_15hrs_before_sunrise)) == 0)
			SharedUserData.getInstance().isFajr90BeforeSunrise = sharedPreferences
					.getBoolean(key, false);
		else if (key.compareTo(getString(R.string.prefs_isha_15hrs_after_maghrib)) == 0)
			SharedUserData.getInstance().isIsha90AfterMaghrib = sharedPreferences
					.getBoolean(key, false);
		else if (key.compareTo(getString(R.string.prefs_qiyam_15hrs_before_fajr)) == 0)
			SharedUserData.getInstance().isQiyam90BeforeFajr = sharedPreferences
					.getBoolean(key, true);
		else if (key.compareTo(getString(R.string.prefs_hijri_correction)) == 0)
			SharedUserData.getInstance().dateOffset = Integer
					.parseInt(sharedPreferences.getString(key, "0"));
		else if (key.compareTo(getString(R.string.prefs_show_map)) == 0)
			SharedUserData.getInstance().showMapOnQibla = sharedPreferences
					.getBoolean(key, false);
		else if (key.compareTo(getString(R.string.prefs_show_ongoing_notification)) == 0)
			SharedUserData.getInstance().showOnGoing = sharedPreferences
					.getBoolean(key, false);
		updateAllAlarms();
	}

	/**
	 * For each saved location this builds a SharedAppData, computes its dates and prayer times,
	 * and then sets an alarm for every index from 0 through 6 whose flag is on. j counts alongside
	 * the loop, so get(j) is the current loc. For example, location 1 with flag 2 on gets
	 * setAlarm(time 2, 2, 1). The alarms array and prayerTimingsList must both have at least seven
	 * entries.
	 */
	private void updateAllAlarms() {
		int j = 0;
		for (PrayLocation loc : SharedUserData.getInstance().mLocations) {
			SharedAppData appLoc = new SharedAppData(loc);
			appLoc.calculateDates();
			appLoc.getPrayerTimes(MainActivity.this);
			for (int i = 0; i <= 6; i++) {
				if (SharedUserData.getInstance().mLocations.get(j)
						.getAlarmsArray()[i]) {
					SharedUserData.getInstance().setAlarm(
							MainActivity.this,
							appLoc.prayerTimingsList.get(i), i, j);
				}
			}
			j++;
		}
	}

	/**
	 * Null until onPostExecute or onCitySelected builds the pager; onResume and the add-location
	 * action check for that.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Kept so that the license allow callback can run the geocoding task again with the same
	 * position.
	 */
	private Location lastKnownLocation;

	/**
	 * saveData runs first so the shared object is written before the activity goes away. The
	 * listener is unregistered because onCreate registered it on the same default preferences.
	 */
	@Override
	protected void onDestroy() {
		saveData();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.unregisterOnSharedPreferenceChangeListener(this);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * The background result means one of three things: "city, country" text after a match was
	 * stored, "-1" to ask the user for a location, or null to keep the saved locations.
	 * onPostExecute then acts on it on the UI thread.
	 */
	private class ReverseGeocodingTask extends
			AsyncTask<Void, Void, String> {
		Context mContext;
		Location mLocation;

		public ReverseGeocodingTask(Context context, Location location) {
			super();
			mContext = context;
			mLocation = location;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Asks for English names, which are the names passed to the country and city lookups
			// below.
			Geocoder geocoder = new Geocoder(mContext, Locale.ENGLISH);
			Location loc = mLocation;
			List<Address> addresses = null;
			try {
				// At most one address is requested, and only while a network is active.
				if (isConnected)
					addresses = geocoder.getFromLocation(loc.getLatitude(),
							loc.getLongitude(), 1);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				Address addressGenerated;
				String addressText = null;
				// A locality counts as missing when it is null, empty, or the literal text "null".
				// The same test is used for the country name below.
				if (address.getLocality() == null
						|| address.getLocality().equalsIgnoreCase("")
						|| address.getLocality().equalsIgnoreCase("null")) {

					addressGenerated = Utils.getAddress(loc.getLatitude(),
							loc.getLongitude());
					// The web lookup gives null when it finds no place; the geocoder's address
					// is kept then.
					if (addressGenerated == null)
						addressGenerated = address;
				} else {
					addressGenerated = address;

				}

				// Gaps in the chosen address are filled from the geocoder's address. When both are
				// the same object, these two steps change nothing.
				if (addressGenerated.getLocality() == null
						|| addressGenerated.getLocality().equalsIgnoreCase("")
						|| addressGenerated.getLocality().equalsIgnoreCase(
								"null")) {
					addressGenerated.setLocality(address.getLocality());
				}

				if (addressGenerated.getCountryName() == null
						|| addressGenerated.getCountryName().equalsIgnoreCase(
								"")
						|| addressGenerated.getCountryName().equalsIgnoreCase(
								"null")) {
					addressGenerated.setCountryName(address.getCountryName());
				}

				// Look up the found city and country in the location database
				// and store them as the first location.
				if (addressGenerated.getLocality() != null
						&& !addressGenerated.getLocality().equalsIgnoreCase("")
						&& !addressGenerated.getLocality().equalsIgnoreCase(
								"null")) {
					// The text pairs the chosen locality with the geocoder's country, for example
					// "Cairo, Egypt".
					addressText = String.format("%s, %s",
							addressGenerated.getLocality(),
							address.getCountryName());
					// The country is found by name. The city is looked up only when a country was
					// found, by that country's code, the locality and the geocoder's admin area;
					// with no country the city becomes null.
					SharedUserData.getInstance().country = LocationDataBase
							.getInstance(mContext.getApplicationContext())
							.getCountryObject(address.getCountryName());
					SharedUserData.getInstance().city = SharedUserData.getInstance().country == null ? null
							: LocationDataBase
							.getInstance(mContext.getApplicationContext())
							.getCityObject(
									SharedUserData.getInstance().country.getCountryCode(),
									addressGenerated.getLocality(),
									address.getAdminArea());
					// When a saved list exists, the first location gets the new city and country
					// in place, so its other settings are kept. On an empty list, get(0) throws
					// and a new PrayLocation is inserted at 0 instead.
					if (SharedUserData.getInstance().city != null && SharedUserData.getInstance().country != null) {
						PrayLocation prayLoc = new PrayLocation(SharedUserData.getInstance().city, SharedUserData.getInstance().country);
						try {
							SharedUserData.getInstance().mLocations.get(0)
									.setCity(SharedUserData.getInstance().city);
							SharedUserData.getInstance().mLocations.get(0)
									.setCountry(SharedUserData.getInstance().country);
						} catch (IndexOutOfBoundsException e) {
							SharedUserData.getInstance().mLocations.add(0, prayLoc);
						}
						// Returned only after a location was stored, so onPostExecute builds the
						// pager.
						return addressText;
					}
					else return "-1";

				} else if (addressGenerated.getCountryName() == null
						|| addressGenerated.getCountryName().equalsIgnoreCase(
								"")
						|| addressGenerated.getCountryName().equalsIgnoreCase(
								"null")) {
					// With neither locality nor country, the user is asked to choose only if there
					// is no stored city with a usable name.
					if (SharedUserData.getInstance().city == null
							|| SharedUserData.getInstance().city.getCityName() == null
							|| SharedUserData.getInstance().city.getCityName()
									.equalsIgnoreCase("")
							|| SharedUserData.getInstance().city.getCityName()
									.equalsIgnoreCase("null")) {
						// Otherwise, with a usable stored city name, control falls through to the
						// final return below.
						return "-1";
					}
				}
			} else {
				// With no address at all, the user is asked only when the list is missing or
				// empty. Otherwise the final return keeps the saved locations.
				if (SharedUserData.getInstance().mLocations == null
						|| SharedUserData.getInstance().mLocations.size() <= 0)
					return "-1";
			}
			// An address that names no city found here keeps the saved locations; with none
			// saved the user is asked to choose.
			return SharedUserData.getInstance().mLocations.isEmpty() ? "-1" : null;
		}

		/**
		 * Any result other than "-1", including null, leads to the same setup with the saved
		 * locations. The ads setup after the branch runs in both cases whenever ads are on and the
		 * banner ID is non-empty.
		 */
		@Override
		protected void onPostExecute(String address) {
			super.onPostExecute(address);
			progressContainer.setVisibility(View.VISIBLE);
			if (address != null && address.equalsIgnoreCase("-1")) {
				// The country dialog reports back to onSelected, which opens the city dialog;
				// onCitySelected then finishes the setup.
				FragmentManager fm = getSupportFragmentManager();
				CountriesDialogFragment countriesDialog = new CountriesDialogFragment();
				countriesDialog.setSelectionListener(MainActivity.this);
				countriesDialog.show(fm, "fragment_countries");
			} else {
				// Alarms are rescheduled before the pager is built, so they follow any first
				// location the task just stored.
				updateAllAlarms();
				mSectionsPagerAdapter = new SectionsPagerAdapter(
						getSupportFragmentManager());

				// Set up the ViewPager with the sections adapter.
				mViewPager = (ViewPager) findViewById(R.id.pager);
				mViewPager.setAdapter(mSectionsPagerAdapter);
				locationsAdapter.notifyDataSetChanged();
				setup = true;
				progressContainer
						.setVisibility(View.GONE);

			}
			if (Utils.IS_SHOW_ADS
					&& !Utils.ADMOB_ID.equalsIgnoreCase("")) {
				try {

					// PlayHaven is configured before the open request is sent and before the
					// "app_opened" full-screen content starts; a PlayHavenException only skips
					// that part, and the banner is still added.
					PlayHaven.configure(MainActivity.this,
							Utils.PLAYHAVEN_TOKEN,
							Utils.PLAYHAVEN_SECRET,
							Utils.GoogleProjectID);

					OpenRequest open = new OpenRequest();
					open.send(MainActivity.this);
					startActivity(FullScreen.createIntent(MainActivity.this,
							"app_opened"));
				} catch (PlayHavenException e) {
					e.printStackTrace();
				}

				// A smart banner is added to adsContainer and kept in adView so onDestroy can
				// destroy it.
				adView = new AdView(MainActivity.this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(Utils.ADMOB_ID);
				LinearLayout layout = (LinearLayout) findViewById(R.id.adsContainer);
				layout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}

		}
	}

	/**
	 * Gson writes the whole shared object to the private "UserData" file that readFile reads back.
	 * Errors are only printed. The finally block closes the stream when the write failed; closing
	 * it again after success has no effect.
	 */
	public void saveData() {
		Gson gson = new Gson();
		String json = gson.toJson(SharedUserData.getInstance());
		FileOutputStream  fos = null;
		try {
			fos = openFileOutput("UserData", MODE_PRIVATE);
			// getBytes uses the platform charset, which is UTF-8 on Android, matching the UTF-8
			// reader in readFile.
			fos.write(json.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Returns false when the file does not exist or reading fails; otherwise it replaces the
	 * shared instance and returns true. The lines are joined without separators, which works for
	 * Gson's default output because that output has no line breaks.
	 */
	private boolean readFile() {
		File inputFile = getFileStreamPath("UserData");
		if (!inputFile.exists())
			return false;
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(inputFile));
			BufferedReader dis = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String res = "";
			while (dis.ready()) {
				res += dis.readLine();

			}
			in.close();
			dis.close();
			String json = res;
			Gson gson = new Gson();
			// json to java
			SharedUserData.instance = gson.fromJson(json, SharedUserData.class);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Only the country is stored here. The city dialog for that country calls onCitySelected,
	 * which builds the location.
	 */
	@Override
	public void onSelected(Country country) {
		SharedUserData.getInstance().country = country;
		FragmentManager fm = getSupportFragmentManager();
		CitiesDialogFragment citiesDialog = new CitiesDialogFragment(
				SharedUserData.getInstance().country);
		citiesDialog.setSelectionListener(MainActivity.this);
		citiesDialog.show(fm, "fragment_cities");

	}

	/**
	 * Replaces all saved locations with the single chosen city and country, so the pager has one
	 * page. The setup then matches onPostExecute. Any exception is only printed, which leaves the
	 * progress view showing.
	 */
	@Override
	public void onCitySelected(City city) {
		SharedUserData.getInstance().city = city;
		try {

			PrayLocation prayLoc = new PrayLocation(SharedUserData.getInstance().city, SharedUserData.getInstance().country);

			SharedUserData.getInstance().mLocations.clear();
			SharedUserData.getInstance().mLocations.add(prayLoc);
			SharedAppData appLoc = new SharedAppData(prayLoc);
			appLoc.calculateDates();
			appLoc.getPrayerTimes(MainActivity.this);
			updateAllAlarms();
			// Create the adapter that will return a fragment for each saved
			// location.
			mSectionsPagerAdapter = new SectionsPagerAdapter(
					getSupportFragmentManager());

			// Set up the ViewPager with the sections adapter.
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);
			locationsAdapter.notifyDataSetChanged();
			setup = true;
			// The pager shows page 0, which is the only location.
			mViewPager.setCurrentItem(0, true);
			progressContainer
					.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written in onCreate and read by ReverseGeocodingTask on its background thread.
	 */
	private boolean isConnected;
	private boolean setup = false;
	/**
	 * Holds each TodayFragment at its page index. instantiateItem fills it, and every new
	 * SectionsPagerAdapter empties it.
	 */
	private ArrayList <TodayFragment>fragments = new ArrayList<TodayFragment>();
	private TextView mStatusText;
	private LinearLayout progressContainer;

	/**
	 * Drawer listener that does nothing on drawer events.
	 */
	private class DemoDrawerListener implements DrawerLayout.DrawerListener {

		public DemoDrawerListener() {
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@Override
		public void onDrawerClosed(View drawerView) {
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}
	}

	/**
	 * The first back press closes an open drawer. Otherwise the rate dialog is shown when
	 * SharedUserData asks for it; if not, the "exit_app" full-screen content is started when ads
	 * are on, and the activity finishes.
	 */
	@Override
	public void onBackPressed() {

		if (mDrawerLayout.isDrawerOpen(mDrawerContainer)) {
			mDrawerLayout.closeDrawer(mDrawerContainer);
		} else {
			if (SharedUserData.getInstance().isShowRateDialog()) {
				FragmentManager fm = getSupportFragmentManager();
				ExitDialogFragment exitDialog = new ExitDialogFragment();
				exitDialog.show(fm, "fragment_exit");
			} else {
				if (Utils.IS_SHOW_ADS
						&& !Utils.ADMOB_ID.equalsIgnoreCase("")) {
					startActivity(FullScreen.createIntent(MainActivity.this,
							"exit_app"));
				}
				super.onBackPressed();
			}
		}

	}

	/**
	 * id 1 builds the retry variant, and any other id builds the buy variant; displayDialog passes
	 * 1 or 0. The positive button runs the license check again or opens this package's store page,
	 * and the negative button finishes the activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		boolean bRetry = id == 1;

		final boolean retry = bRetry;

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(
						bRetry ? R.string.unlicensed_dialog_retry_body
								: R.string.unlicensed_dialog_body)
				.setPositiveButton(
						bRetry ? R.string.retry_button : R.string.buy_button,
						new DialogInterface.OnClickListener() {

							// Copies the final retry flag so the anonymous listener can read it
							// when clicked.
							boolean mRetry = retry;

							public void onClick(DialogInterface dialog,
									int which) {
								if (mRetry) {
									doCheck();
								} else {
									Intent marketIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://market.android.com/details?id="
													+ getPackageName()));
									startActivity(marketIntent);
								}
							}
						})
				.setNegativeButton(R.string.quit_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
		return builder.create();
	}

	/**
	 * Shows the progress indicator and a checking message, then asks the checker. The answer
	 * arrives in MyLicenseCheckerCallback.
	 */
	private void doCheck() {
		setProgressBarIndeterminateVisibility(true);
		mStatusText.setText(R.string.checking_license);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Every UI change goes through mHandler posts, because the licensing library may call these
	 * methods off the UI thread. Each method returns early once the activity is finishing.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow(int policyReason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Should allow user access.
			mHandler.post(new Runnable() {
				public void run() {
					// An allowed result also runs the geocoding task again with the stored last
					// known location.
					displayResult(getString(R.string.allow));
					new ReverseGeocodingTask(getApplicationContext(),
							lastKnownLocation).execute();
				}
			});

		}

		public void dontAllow(int policyReason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			displayResult(getString(R.string.dont_allow));
			// Show a dialog that takes the user to Market, or a retry
			// button if the licensing service asked for a retry.
			displayDialog(policyReason == Policy.RETRY);
		}

		public void applicationError(int errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// The license checker library was set up or called wrongly.
			String result = String.format(
					getString(R.string.application_error), errorCode);
			displayResult(result);
		}
	}

	/**
	 * Shows the license check result in the status text.
	 * 
	 * @param result
	 *            the text to show.
	 */
	private void displayResult(final String result) {
		// Posted so the status text and the indicator change on the handler's thread.
		mHandler.post(new Runnable() {
			public void run() {
				mStatusText.setText(result);
				setProgressBarIndeterminateVisibility(false);
			}
		});
	}

	/**
	 * Shows the unlicensed dialog, with a retry button if requested.
	 */
	private void displayDialog(final boolean showRetry) {
		mHandler.post(new Runnable() {
			public void run() {
				setProgressBarIndeterminateVisibility(false);
				showDialog(showRetry ? 1 : 0);
			}
		});
	}

	/**
	 * Used by the ActionsButtonClicked callback and by the toolbar home item.
	 */
	@Override
	public void openDrawerClicked() {
		mDrawerLayout.openDrawer(mDrawerContainer);
		mDrawerToggle.syncState();

	}

	@Override
	public void newLocationClicked() {
	}

	/**
	 * Called when a location is added. Both adapters must already exist, so this relies on the
	 * pager having been set up.
	 */
	@Override
	public void notifyView() {
		mSectionsPagerAdapter.notifyDataSetChanged();
		locationsAdapter.notifyDataSetChanged();

	}

	/**
	 * One page per saved location. Each page is a new TodayFragment that receives its index in the
	 * "section_number" argument, for example page 2 gets 2. The constructor empties fragments so
	 * the indexes match this adapter's pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new ArrayList<TodayFragment>();
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			TodayFragment fragment = new TodayFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TodayFragment fragment = (TodayFragment) super.instantiateItem(container, position);
			// Stored by page index so action_add_location can find the visible fragment, also when
			// the fragment manager hands back a kept page and getItem is not called. A jump can make
			// a page before the ones between, so the list grows to the index first.
			while (fragments.size() <= position)
				fragments.add(null);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// One page per saved location.
			return SharedUserData.getInstance().mLocations.size();
		}

		/**
		 * Every page has the same title, the "today" string in upper case for the default locale.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			return getString(R.string.today).toUpperCase(l);
		}

	}

	/**
	 * Every click this activity listens to is passed to Utils.startActivity with the clicked view.
	 */
	public void onClick(View view) {
		Utils.startActivity(view, MainActivity.this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Unhandled items fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here; the Home button opens the
		// drawer.
		switch (item.getItemId()) {
		case android.R.id.home:
			openDrawerClicked();
			return true;
		case R.id.action_share_others:
			String textShare = "Shared via https://play.google.com/store/apps/details?id="
					+ getPackageName();
			// The screenshot goes to the root of external storage, and its file name is the
			// current time's Date.toString() text, which contains spaces and colons.
			String mPath = Environment.getExternalStorageDirectory().toString()
					+ '/' + Calendar.getInstance().getTime().toString();
			View v = getWindow().getDecorView().getRootView();
			// The cache is copied into a new Bitmap before it is turned off, because turning it
			// off frees the cached image.
			v.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
			v.setDrawingCacheEnabled(false);
			File imageFile = new File(mPath);
			OutputStream fout = null;
			try {
				fout = new FileOutputStream(imageFile);
				// Saved as JPEG at quality 90. The same path is then attached to the share intent
				// as a file Uri.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
				fout.flush();
				fout.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fout != null)
						fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, textShare);
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(mPath)));
			shareIntent.setType("image/jpeg");
			startActivity(Intent.createChooser(shareIntent, "Share..."));
			return true;
		case R.id.action_share_muslims_live:
			// The same screen capture is taken and passed with the store link to
			// SocialNetwork.share.
			View v1 = getWindow().getDecorView().getRootView();
			v1.setDrawingCacheEnabled(true);
			Bitmap bitmap1 = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);
			String text1 = "Shared via https://play.google.com/store/apps/details?id="
					+ getPackageName();
			SocialNetwork.share(MainActivity.this, text1, bitmap1, "1");
			return true;
		case R.id.action_add_location:
			// Relies on fragments being indexed by page, as instantiateItem fills it. Before the
			// pager is built there is no page yet; the start goes on to it or to the country dialog.
			if (mViewPager != null) {
				TodayFragment fragment = fragments.get(mViewPager.getCurrentItem());
				fragment.addCity();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
