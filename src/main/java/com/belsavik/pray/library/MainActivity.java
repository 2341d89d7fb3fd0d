package com.belsavik.pray.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.database.LocationDataBase;
import com.belsavik.pray.library.fragments.DuasFragment;
import com.belsavik.pray.library.fragments.EventsFragment;
import com.belsavik.pray.library.fragments.TodayFragment;
import com.belsavik.pray.library.fragments.dialogs.CitiesDialogFragment;
import com.belsavik.pray.library.fragments.dialogs.CitySelected;
import com.belsavik.pray.library.fragments.dialogs.CountriesDialogFragment;
import com.belsavik.pray.library.fragments.dialogs.CountrySelected;
import com.belsavik.pray.library.fragments.dialogs.ExitDialogFragment;
import com.belsavik.pray.library.model.City;
import com.belsavik.pray.library.model.Country;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.utils.Utils;
import com.belsavik.pray.library.utils.ZoomOutPageTransformer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Startup runs as a chain: the license check, then reverse geocoding of the last known location,
 * then either the three-page pager or a country and city picker. The picker is reached through
 * CountrySelected and CitySelected.
 */
public class MainActivity extends FragmentActivity 
						  implements SharedPreferences.OnSharedPreferenceChangeListener, 
						  			 CountrySelected, CitySelected
{
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	private boolean mTwoPane;
	
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private boolean setup = false;
	
	private AdView adView = null;
	private LinearLayout progressContainer;
	private TextView mStatusText;
	private Handler mHandler;
	private boolean isConnected;

	private Location lastKnownLocation;
	
	private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    
    // Public key of the application used by the license checker.
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    
    // Generate 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0
    };

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );
		
		// Must be set before readFile and before anything opens the location database. With the
		// usual "/data" data directory the result is "/data/data/<package>/databases/", with a
		// trailing slash so file names can be appended.
		Utils.databasePath = Environment.getDataDirectory() + "/data/" + getPackageName() + "/databases/";

		// Read from settings...
		readFile();
		
		progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		mStatusText = (TextView) findViewById(R.id.status_text);
		
		// Show/Hide progress
		progressContainer.setVisibility(View.VISIBLE);
		
		// A launch that carries the "snooz" extra stops any sound still playing from the shared
		// media player.
		if ( getIntent().hasExtra( "snooz" ) )
		{
			if( Utils.mediaPlayer != null && Utils.mediaPlayer.isPlaying() )
			{
				Utils.mediaPlayer.stop();
			}
		}

		// Get the shared preferences and register listeners
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		preferences.registerOnSharedPreferenceChangeListener(this);

		// Initialize user data
		SharedUserData.getInstance().calculationMethod = Integer.parseInt(preferences.getString(getString(R.string.prefs_last_pray_method), "3"));
		// A stored Asr method of 2 is never copied, so juristic keeps its previous value. These
		// preferences are numbers stored as strings, and a non-numeric value throws
		// NumberFormatException here.
		if ( Integer.parseInt(preferences.getString(getString(R.string.prefs_asr_pray_method), "0")) != 2 )
			SharedUserData.getInstance().juristic = Integer.parseInt(preferences.getString(getString(R.string.prefs_asr_pray_method), "0"));
		SharedUserData.getInstance().dateOffset = Integer.parseInt(preferences.getString(getString(R.string.prefs_hijri_correction), "0"));
		SharedUserData.getInstance().showMapOnQibla = preferences.getBoolean(getString(R.string.prefs_show_map), false);
		SharedUserData.getInstance().showOnGoing = preferences.getBoolean(getString(R.string.prefs_show_ongoing_notification), false);
		SharedUserData.getInstance().isIsha90AfterMaghrib = preferences.getBoolean(getString(R.string.prefs_isha_15hrs_after_maghrib), false);
		SharedUserData.getInstance().isFajr90BeforeSunrise = preferences.getBoolean(getString(R.string.prefs_fajr_15hrs_before_sunrise), false);
		SharedUserData.getInstance().isQiyam90BeforeFajr = preferences.getBoolean(getString(R.string.prefs_qiyam_15hrs_before_fajr), true);
		
		// Get last known location to get my location :-)
		LocationManager locManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		String locationProvider = LocationManager.NETWORK_PROVIDER;
		// GPS is used when it is enabled and network otherwise. A missing network below overrides
		// both with the passive provider.
		if ( ! locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) )
			locationProvider = LocationManager.NETWORK_PROVIDER;
		else
			locationProvider = LocationManager.GPS_PROVIDER;
		    
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		isConnected = false;
		if ( activeNetwork != null )
			isConnected = activeNetwork.isConnectedOrConnecting();
		
		if ( ! isConnected )
			locationProvider = LocationManager.PASSIVE_PROVIDER;
		
		// This can be null when the provider has no fix yet. The geocoding task then ends up
		// asking the user for a country and city unless a location is already stored.
		lastKnownLocation = locManager.getLastKnownLocation(locationProvider);
		
		mHandler = new Handler();
        
		// Try to use more data here. ANDROID_ID is a single point of attack,
        // and there's no guarantee that this value will be unique or consistent
        // (according to the Android developer docs). Better would be to use
        // a combination of ANDROID_ID, PackageName,
        // TelephonyManager.getDeviceId() (requires READ_PHONE_STATE
        // permission), TelephonyManager.getSimSerialNumber() (if there's a
        // SIM in the device), and TelephonyManager.getSubscriberId() (requires READ_PHONE_STATE).
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
        // Construct the LicenseCheckerCallback. The library calls this when done.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        
        // Construct the LicenseChecker with a Policy.
        mChecker = new LicenseChecker(
        		this, new ServerManagedPolicy(this,
        				new AESObfuscator(SALT, getPackageName(), deviceId)
        				),
                BASE64_PUBLIC_KEY);
        
        // Must run after mChecker and mStatusText are set, because it uses both. The result
        // arrives later in MyLicenseCheckerCallback, which is what starts the rest of startup.
        doCheck();
		
		// Ads are added only when they are switched on and an ad unit ID is present.
		if ( Utils.IS_SHOW_ADS && ! Utils.ADMOB_ID.equalsIgnoreCase("") )
		{
			adView = new AdView(this);
			
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Utils.ADMOB_ID);
            
            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            LinearLayout layout = (LinearLayout)findViewById(R.id.adsContainer);
            layout.addView(adView);

            // Initiate a generic request to load it with an ad.
            adView.loadAd(new AdRequest.Builder().build());
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Implements the listener for preferences change
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// Update the appropriate variable when a change is registered
		if( key.compareTo(getString(R.string.prefs_last_pray_method)) == 0 )
		{
			// Each branch re-reads its key with the same default used in onCreate. Keep the two
			// sets of defaults in step.
			SharedUserData.getInstance().calculationMethod = Integer.parseInt(sharedPreferences.getString(key, "3"));
		} 
		else if( key.compareTo(getString(R.string.prefs_asr_pray_method)) == 0 )
		{
			// As in onCreate, an Asr method of 2 leaves juristic unchanged.
			if ( Integer.parseInt(sharedPreferences.getString(key, "0")) != 2 )
				SharedUserData.getInstance().juristic = Integer.parseInt(sharedPreferences.getString(key, "0"));
		} 
		else if( key.compareTo(getString(R.string.prefs_fajr_15hrs_before_sunrise)) == 0 )
		{
			SharedUserData.getInstance().isFajr90BeforeSunrise = sharedPreferences.getBoolean(key, false);;
		} 
		else if( key.compareTo(getString(R.string.prefs_isha_15hrs_after_maghrib)) == 0 )
		{
			SharedUserData.getInstance().isIsha90AfterMaghrib = sharedPreferences.getBoolean(key, false);
		} 
		else if( key.compareTo(getString(R.string.prefs_qiyam_15hrs_before_fajr)) == 0 )
		{
			SharedUserData.getInstance().isQiyam90BeforeFajr = sharedPreferences.getBoolean(key, true);
		}
		else if( key.compareTo(getString(R.string.prefs_hijri_correction)) == 0 )
		{
			SharedUserData.getInstance().dateOffset = Integer.parseInt(sharedPreferences.getString(key, "0"));
		}
		else if( key.compareTo(getString(R.string.prefs_show_map)) == 0 )
		{
			SharedUserData.getInstance().showMapOnQibla = sharedPreferences.getBoolean(key, false);
		}
		else if( key.compareTo(getString(R.string.prefs_show_ongoing_notification)) == 0 )
		{
			SharedUserData.getInstance().showOnGoing = sharedPreferences.getBoolean(key, false);
		}

		// Update all Alarms...
		updateAllAlarms();
		// The Today page shown, if the pager has one yet: fragments may hold none or only pages
		// that were never added.
		for (Fragment fragment : getSupportFragmentManager().getFragments())
			if (fragment instanceof TodayFragment)
				((TodayFragment)fragment).notifyView();
	}
	
	private void updateAllAlarms()
	{
		for (int i = 0; i <= 6; i++) 
		{
		}
	}
	
	/**
	 * User data is written before teardown so that changes made during the session, such as the
	 * chosen city, are kept for the next readFile.
	 */
	@Override
	protected void onDestroy() 
	{
		// Write to settings...
		saveData();
		
		if (adView != null) 
		{
			adView.destroy();
		}
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		
		// Releases the license checker's connection to the licensing service.
		mChecker.onDestroy();
	}

	/**
	 * Reads the saved user data from the "UserData" file.
	 * @return true if the data was read
	 */
	private boolean readFile()
	{
		boolean success = false;
		
		// Same private file name that saveData writes.
		File file = getFileStreamPath("UserData");
		if (!file.exists()) 
		{
			return false;
		}
		else 
		{
			InputStream inputStream = null;
			
			try 
			{
				inputStream = new BufferedInputStream(new FileInputStream(file));
				BufferedReader dis = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				
				String strLine = "";
				String strTot = "";
				// The lines are joined without their line breaks. This loses nothing for the
				// compact single-line JSON that Gson writes in saveData.
				while (dis.ready()) 
				{
					strLine = dis.readLine();
					strTot = strTot + strLine;
				}
				inputStream.close();
				dis.close();
				
				String json = strTot;
				Gson gson = new Gson();
				// Replaces the whole shared instance, so every field comes from the file, not from
				// the preference defaults above.
				SharedUserData.instance = gson.fromJson(json, SharedUserData.class);
				
				success = true;
			}
			catch (FileNotFoundException e1) 
			{
				e1.printStackTrace();
				success = false;
			}
			catch (IOException e2) 
			{
				e2.printStackTrace();
				success = false;
			} 
			finally 
			{
				try 
				{
					if (inputStream != null) 
					{
						inputStream.close();
					}
				}
				catch (FileNotFoundException e1) 
				{
					e1.printStackTrace();
					success = false;
				}
				catch (IOException e2) 
				{
					e2.printStackTrace();
					success = false;
				}
			}
		}

		return success;
	}
	
	/**
	 * Writes the user data as JSON to the "UserData" file.
	 */
	public void saveData() 
	{
		Gson gson = new Gson();
		String json = gson.toJson(SharedUserData.getInstance());
		FileOutputStream fos = null;
		try 
		{
			// MODE_PRIVATE replaces any earlier contents of the file.
			fos = openFileOutput("UserData", Context.MODE_PRIVATE);
			fos.write(json.getBytes());
			fos.close();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Second step of the manual picker: store the country, then ask for a city within it. The
	 * chain finishes in onCitySelected.
	 */
	@Override
	public void onSelected( Country country ) 
	{
		SharedUserData.getInstance().country = country;
		FragmentManager fm = getSupportFragmentManager();
		CitiesDialogFragment citiesDialog = new CitiesDialogFragment(SharedUserData.getInstance().country);
		citiesDialog.setSelectionListener(this);
		citiesDialog.show(fm, "fragment_cities");
	}

	@Override
	public void onCitySelected(City city) 
	{
		SharedUserData.getInstance().city = city;
		
		try
		{
			// Manual choice replaces all stored locations with this single one.
			PrayLocation prayLoc = new PrayLocation(SharedUserData.getInstance().city,
					SharedUserData.getInstance().country);
			SharedUserData.getInstance().mLocations = new ArrayList<PrayLocation>();
			SharedUserData.getInstance().mLocations.add( 0, prayLoc );
			
			// Update all Alarms...
			updateAllAlarms();
			
			// Create the adapter that will return a fragment for each of the three
			// primary sections of the app.
			mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

			// Set up the ViewPager with the sections adapter.
			mViewPager = (ViewPager) findViewById(R.id.pager);
			// Same pager setup as ReverseGeocodingTask.onPostExecute. Keep the two in step.
			mViewPager.setAdapter(mSectionsPagerAdapter);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				// Apply a zoom transformation
				mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
			}
			
			setup = true;
			
			// Page 1 is the Today page.
			mViewPager.setCurrentItem(1, true);
			
			// Show/Hide progress
			progressContainer.setVisibility(View.GONE);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// The rate dialog replaces the normal back behaviour while it is due.
		if( SharedUserData.getInstance().isShowRateDialog() )
		{
			FragmentManager fm = getSupportFragmentManager();
			ExitDialogFragment exitDialog = new ExitDialogFragment();
			exitDialog.show(fm, "fragment_exit");
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	/**
     * Updates the status message to the user.
     * @param result the result to show
     */
    private void displayResult(final String result) 
    {
        // License callbacks can arrive off the main thread, so view updates are posted to the
        // handler created in onCreate.
        mHandler.post(new Runnable() {
            public void run() 
            {
                mStatusText.setText(result);
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }
    
    /**
     * Shows the unlicensed dialog, which either retries the check or opens the market.
     * @param showRetry Show retry button.
     */
    private void displayDialog(final boolean showRetry) 
    {
        mHandler.post(new Runnable() 
        {
            public void run() 
            {
                setProgressBarIndeterminateVisibility(false);
                // Dialog id 1 means "retry" and 0 means "buy". onCreateDialog decodes it the same
                // way. The Activity caches each dialog by id, so onCreateDialog runs once per id.
                showDialog(showRetry ? 1 : 0);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	final boolean bRetry = id == 1;
        return new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(bRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
                .setPositiveButton(bRetry ? R.string.retry_button : R.string.buy_button, 
                		new DialogInterface.OnClickListener() 
                		{
                    boolean mRetry = bRetry;
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        if ( mRetry ) {
                            doCheck();
                        } 
                        else 
                        {
                            // Opens the store page for this package.
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
                            		Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                            startActivity(marketIntent);
                        }
                    }
                })
                .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	finish();
                    }
                })
                .create();
    }
	
    /**
     * Starts an asynchronous check. It is called from onCreate and again from the retry button.
     */
    private void doCheck() 
    {
        setProgressBarIndeterminateVisibility(true);
        mStatusText.setText(R.string.checking_license);
		mChecker.checkAccess(mLicenseCheckerCallback);
    }
	
	
	/**
	 * Receives the result of the license check.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback 
	{
		/**
		 * Only an allowed license goes on to geocoding and the pager.
		 */
		public void allow(int policyReason) 
	    {
	        if ( isFinishing() ) 
	        {
	            // Don't update UI if Activity is finishing.
	            return;
	        }
	        
	        mHandler.post(new Runnable() 
	        {
                public void run() 
                {
                    displayResult(getString(R.string.allow));
                    
            		// Uses the location captured in onCreate, which may be null.
            		ReverseGeocodingTask reverse = new ReverseGeocodingTask(
            								getApplicationContext(), 
            								lastKnownLocation);
            		reverse.execute();
                }
            });
	    }
	    
		public void dontAllow(int policyReason) 
	    {
	        if (isFinishing()) 
	        {
	            // Don't update UI if Activity is finishing.
	            return;
	        }
	        
	        displayResult(getString(R.string.dont_allow));
	        // Should not allow access. In most cases, the app should assume
	        // the user has access unless it encounters this. If it does,
	        // the app should inform the user of their unlicensed ways
	        // and then either shut down the app or limit the user to a
	        // restricted set of features.
	        // In this example, we show a dialog that takes the user to Market. If the reason for
	        // the lack of license is that the service is unavailable or there is another problem,
	        // we display a retry button on the dialog and a different message.
	        displayDialog(policyReason == Policy.RETRY);
	    }
	    
	    public void applicationError(int errorCode) 
	    {
	        if (isFinishing()) 
	        {
	            // Don't update UI if Activity is finishing.
	            return;
	        }
	        
	        // This is a polite way of saying the developer made a mistake
	        // while setting up or calling the license checker library.
	        // Please examine the error code and fix the error.
	        String result = String.format(getString(R.string.application_error), errorCode);
	        // Only a message is shown. No dialog appears and startup does not continue.
	        displayResult(result);
	    }
	}
	
	/**
	 * Turns the last known location into a city and country. It returns "-1" when the user has to
	 * pick a country and city, a "locality, country" label when a location was found and stored,
	 * and null to continue with the stored locations.
	 */
	private class ReverseGeocodingTask extends AsyncTask<Void, Void, String> 
	{
		Context mContext;
		Location mLocation;

		public ReverseGeocodingTask(Context context, Location location) 
		{
			super();
			mContext = context;
			mLocation = location;
		}

		// Finding address using reverse geocoding
		@Override
		protected String doInBackground(Void... params) 
		{
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> addresses = null;
			Address address = null;
			String label = "";
			
			progressContainer.setVisibility(View.VISIBLE);
			
			Location loc = mLocation;

			try 
			{
				// Uses the connection state from onCreate. When offline, addresses stays null.
				if ( isConnected )
				{
					// Asks for at most one result. A null location makes this throw inside the
					// try, which also leaves addresses null.
					addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			if (null != addresses && addresses.size() > 0) 
			{
				address = addresses.get(0);
				
				Address addressGenerated = address;
				
				// An empty locality or the literal text "null" counts as missing, the same as a
				// null value.
				if ( address.getLocality() == null || address.getLocality().equalsIgnoreCase("") || address.getLocality().equalsIgnoreCase("null") )
				{
					// The geocoder gave no locality, fall back to Utils.getAddress
					addressGenerated = Utils.getAddress(loc.getLatitude(), loc.getLongitude());
					// Without its answer the geocoder's result stays, to be filled in below.
					if ( addressGenerated == null )
						addressGenerated = address;
				}
				
				if ( addressGenerated == null || (addressGenerated.getLocality() == null || addressGenerated.getLocality().equalsIgnoreCase("") || addressGenerated.getLocality().equalsIgnoreCase("null")) )
				{
					addressGenerated.setLocality(address.getLocality());
				}
				
				if ( addressGenerated == null || (addressGenerated.getCountryName() == null || addressGenerated.getCountryName().equalsIgnoreCase("") || addressGenerated.getCountryName().equalsIgnoreCase("null")) )
				{
					addressGenerated.setCountryName(address.getCountryName());
				}
				
				// Locality and country are both still missing. The result is "-1" when no stored
				// city name exists either, and null otherwise.
				if ( addressGenerated == null || (addressGenerated.getLocality() == null || addressGenerated.getLocality().equalsIgnoreCase("") || addressGenerated.getLocality().equalsIgnoreCase("null")) )
				{
					// Neither the country nor the stored city name is known
					if ( addressGenerated.getCountryName() == null || addressGenerated.getCountryName().equalsIgnoreCase("") || addressGenerated.getCountryName().equalsIgnoreCase("null") )
					{
						String city = SharedUserData.getInstance().city == null ? null : SharedUserData.getInstance().city.getCityName();
						if ( city == null || city.equalsIgnoreCase("") || city.equalsIgnoreCase("null") )
						{
							return "-1";
						}
					}
				}
				else
				{
					// Example: locality "Medina" and country "Saudi Arabia" give "Medina, Saudi
					// Arabia". The country part always comes from the geocoder result.
					label = String.format("%s, %s", addressGenerated.getLocality(), address.getCountryName());

					// Looks up the country by the geocoder's country name. The city is then
					// matched by that country's code, the locality and the admin area.
					SharedUserData.getInstance().country = LocationDataBase.getInstance(mContext.getApplicationContext()).getCountryObject(address.getCountryName());
					SharedUserData.getInstance().city = LocationDataBase.getInstance(mContext.getApplicationContext()).
									   					getCityObject(SharedUserData.getInstance().country.getCountryCode(),
												   					  addressGenerated.getLocality(),
												   					  address.getAdminArea());


					PrayLocation prayLoc = new PrayLocation(SharedUserData.getInstance().city, SharedUserData.getInstance().country);

					try 
					{
						// Replaces only the first stored location and keeps any others.
						SharedUserData.getInstance().mLocations.remove(0);
					}
					catch (IndexOutOfBoundsException e) 
					{
						// Happens when the mLocations list is already empty. Just add the new location.
					}
					
					SharedUserData.getInstance().mLocations.add( 0, prayLoc );
					
					return label;
				}
			} 
			else if (SharedUserData.getInstance().mLocations == null || SharedUserData.getInstance().mLocations.size() <= 0)
	        {
	            // No address and no stored location
	            return "-1";
	        }

			// Null tells onPostExecute to build the pager from the locations already stored.
			return null;
		}

		@Override
		protected void onPostExecute(String addressText) 
		{
			super.onPostExecute(addressText);
			
			// "-1" starts the manual picker: countries first, then cities through onSelected and
			// onCitySelected.
			if( addressText != null && addressText.equalsIgnoreCase("-1") )
			{
				FragmentManager fm = getSupportFragmentManager();
				CountriesDialogFragment countriesDialog = new CountriesDialogFragment();
				countriesDialog.setSelectionListener(MainActivity.this);
				countriesDialog.show(fm, "fragment_countries");
			}
			else
			{
				// Same setup as onCitySelected. Keep the two in step.
				try
				{
					// Update all Alarms...
					updateAllAlarms();
					
					// Create the adapter that will return a fragment for each of the three
					// primary sections of the app.
					mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

					// Set up the ViewPager with the sections adapter.
					mViewPager = (ViewPager) findViewById(R.id.pager);
					mViewPager.setAdapter(mSectionsPagerAdapter);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					{
						// Apply a zoom transformation
						mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
					}
					
					setup = true;
					
					mViewPager.setCurrentItem(1, true);
					
					// Show/Hide progress
					progressContainer.setVisibility(View.GONE);
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * SectionsPagerAdapter
	 *
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter 
	{
		public SectionsPagerAdapter( FragmentManager fm ) 
		{
			super(fm);
			// Needs a non-null mLocations. Each entry adds a TodayFragment to the activity's
			// fragments list, which is never cleared.
			Iterator<PrayLocation> i = SharedUserData.getInstance().mLocations.iterator();
			while ( i.hasNext() )
			{
				PrayLocation location = i.next();
				
				Fragment fragment = new TodayFragment();
				fragments.add(fragment);
			}
		}

		@Override
		public Fragment getItem(int position) 
		{
			Fragment fragment = new TodayFragment();
			if( position == 0 ) 
			{
				fragment = new EventsFragment();
				Bundle args = new Bundle();
				// section_number is one-based, so position 0 gets 1.
				args.putInt("section_number", position + 1);
				fragment.setArguments(args);
				
				fragments.add(0, fragment);
			} 
			else if( position == 1 ) 
			{
				fragment = new TodayFragment();
				Bundle args = new Bundle();
				args.putInt("section_number", position + 1);
				fragment.setArguments(args);
				
				fragments.add(1, fragment);
			} 
			else
			{
				fragment = new DuasFragment();
				Bundle args = new Bundle();
				args.putInt("section_number", position + 1);
				fragment.setArguments(args);
				
				fragments.add(2, fragment);
			}
				
			return fragment;
		}

		@Override
		public int getCount() 
		{
			// Stays 3 whatever the number of stored locations.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			// Titles are upper-cased using the rules of the device's default locale.
			Locale l = Locale.getDefault();
			switch( position ) 
			{
			case 0:
				return getString(R.string.events).toUpperCase(l);
			case 1:
				return getString(R.string.today).toUpperCase(l);
			case 2:
				return getString(R.string.supplications).toUpperCase(l);
			default:
				return null;
			}
		}
	}
}
