/*
 * Renders today's seven prayer times into each home-screen widget id named in the starting intent,
 * then stops itself. On each start, initApp loads the saved user data JSON through readFile and
 * lays the stored preferences over the SharedUserData singleton. It then builds a SharedAppData
 * for one saved location and computes the prayer list and the current prayer index. onStart fills
 * a RemoteViews per widget id, resets every text to white, rescales fonts when asked, highlights
 * the current prayer row and image, and attaches a tap that opens the app. The widget size and a
 * target widget id may come as extras, but the id list must come in EXTRA_APPWIDGET_IDS.
 */
package com.belsavik.pray.library.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.data.SharedAppData;
import com.belsavik.pray.library.data.SharedUserData;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TodayWidgetService extends Service {

	private SharedAppData appData;
	/**
	 * Widget size taken from the "WidgetSize" extra. It stays 0 until an intent supplies one, and
	 * applyFontSize would then compute a 0 sp text size.
	 */
	float size;
	/**
	 * Divisor that turns size into a font size in sp. For example, a size of 320 gives 320 / 16 =
	 * 20 sp.
	 */
	int scale = 16;
	boolean resize = false;
	/**
	 * Widget id taken from the "widgetID" extra. It stays 0 when none was sent, and 0 makes the
	 * font change apply to every id in the batch.
	 */
	private int resizedwidgetID;
	/**
	 * Index into SharedUserData's saved locations. 0 picks the first entry, so that list needs at
	 * least one location or initApp throws.
	 */
	private int locationID = 0;

	@Override
	public IBinder onBind(Intent intent) {
	    // Binding is not supported, so widget providers reach this service only by starting it
	    // with an intent.
	    return null;
	}
	
	  @Override
	    public void onStart(Intent intent, int startId) {
			// A sticky restart after the process was killed brings no intent and so no widget ids;
			// the providers start the service again with them.
			if (intent == null) {
				stopSelf();
				return;
			}
		  
			// This must run before the loop because it fills appData, whose prayerTimingsList and
			// currentPrayer every row below reads.
			initApp(getApplicationContext());
			if(intent.hasExtra("WidgetSize")){
				size = intent.getExtras().getFloat("WidgetSize");
			}
			if(intent.hasExtra("widgetID")){
				resizedwidgetID = intent.getExtras().getInt("widgetID");
			}
	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	        // The ids come only from this extra, so a starting intent without it leaves nothing to
	        // iterate and the loop cannot run.
	        int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	     
	        // Build the widget update for today
		    ComponentName thisWidget = new ComponentName(getApplicationContext(), TodayWidgetProvider.class);
	        appWidgetManager.getAppWidgetIds(thisWidget);
	        for (int widgetId : allWidgetIds) {
	            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
	            																									R.layout.app_widget_today);
	            // Each time string is split by position: chars 0-1 go to the hour view and chars
	            // 3-7 to the minute view, skipping index 2. A value like "05:12 am" gives "05" and
	            // "12 am", and a string shorter than 8 characters makes substring throw. Indices 0
	            // to 6 map to qiyam, fajr, sunrise, dhuhr, asr, maghrib and isha, so the list
	            // needs seven entries.
	            remoteViews.setTextViewText(R.id.qiyam_hour, appData.prayerTimingsList.get(0).getPrayerTime().substring(0, 2));
	            remoteViews.setTextViewText(R.id.qiyam_min, appData.prayerTimingsList.get(0).getPrayerTime().substring(3, 8));
        		appWidgetManager.updateAppWidget(widgetId, remoteViews);
        		
        		remoteViews.setTextViewText(R.id.fajr_hour, appData.prayerTimingsList.get(1).getPrayerTime().substring(0, 2));
        		remoteViews.setTextViewText(R.id.fajr_min, appData.prayerTimingsList.get(1).getPrayerTime().substring(3, 8));
        		appWidgetManager.updateAppWidget(widgetId, remoteViews);
        		
        		remoteViews.setTextViewText(R.id.sunrise_hour, appData.prayerTimingsList.get(2).getPrayerTime().substring(0, 2));
        		remoteViews.setTextViewText(R.id.sunrise_min, appData.prayerTimingsList.get(2).getPrayerTime().substring(3, 8));
        		appWidgetManager.updateAppWidget(widgetId, remoteViews);
        		
        		remoteViews.setTextViewText(R.id.dhuhr_hour, appData.prayerTimingsList.get(3).getPrayerTime().substring(0, 2));
        		remoteViews.setTextViewText(R.id.dhuhr_min, appData.prayerTimingsList.get(3).getPrayerTime().substring(3, 8));
        		appWidgetManager.updateAppWidget(widgetId, remoteViews);
        		
        		remoteViews.setTextViewText(R.id.asr_hour, appData.prayerTimingsList.get(4).getPrayerTime().substring(0, 2));
        		remoteViews.setTextViewText(R.id.asr_min, appData.prayerTimingsList.get(4).getPrayerTime().substring(3, 8));
        		appWidgetManager.updateAppWidget(widgetId, remoteViews);
        		
        		remoteViews.setTextViewText(R.id.maghrib_hour, appData.prayerTimingsList.get(5).getPrayerTime().substring(0, 2));
        		remoteViews.setTextViewText(R.id.maghrib_min, appData.prayerTimingsList.get(5).getPrayerTime().substring(3, 8));
        		appWidgetManager.updateAppWidget(widgetId, remoteViews);
        		
        		remoteViews.setTextViewText(R.id.isha_hour, appData.prayerTimingsList.get(6).getPrayerTime().substring(0, 2));
        		remoteViews.setTextViewText(R.id.isha_min, appData.prayerTimingsList.get(6).getPrayerTime().substring(3, 8));
	            
                // Every name, hour, separator and minute view is set to white before one row is
                // recolored, so only the current prayer ends up highlighted.
                applyDefaultTextColor(remoteViews, appWidgetManager);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                		// A resizedwidgetID of 0 means no target was named, so every widget in the
                		// batch gets the new font size; otherwise only the matching widget does.
                		// setTextViewTextSize needs API 16, which is why the version check wraps
                		// this.
                		if((widgetId == resizedwidgetID) || (resizedwidgetID == 0)){
                			applyFontSize(remoteViews, size, scale);
                		}
                }
                
                // Highlight the current prayer
                if (appData.currentPrayer == 0) {
	    	    	remoteViews.setTextColor(R.id.qiyam_name, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.qiyam_hour, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.qiyam_separator, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.qiyam_min, Color.rgb(51, 181, 229));
	    	    	remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_qiyam);
	    	    	appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    	    }else if (appData.currentPrayer == 1) {
	    	    	remoteViews.setTextColor(R.id.fajr_name, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.fajr_hour, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.fajr_separator, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.fajr_min, Color.rgb(51, 181, 229));
	    	    	remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_fajr);
	    	    	appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    	    }else if (appData.currentPrayer == 2) {
	    	    	remoteViews.setTextColor(R.id.sunrise_name, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.sunrise_hour, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.sunrise_separator, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.sunrise_min, Color.rgb(51, 181, 229));
	    	    	remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_sunrise);
	    	    	appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    	    }else if (appData.currentPrayer == 3) {
	    	    	remoteViews.setTextColor(R.id.dhuhr_name, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.dhuhr_hour, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.dhuhr_separator, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.dhuhr_min, Color.rgb(51, 181, 229));
	    	    	remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_dhuhr);
	    	    	appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    	    }else if (appData.currentPrayer == 4) {
	    	    	remoteViews.setTextColor(R.id.asr_name, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.asr_hour, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.asr_separator, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.asr_min, Color.rgb(51, 181, 229));
	    	    	remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_asr);
	    	    	appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    	    }else if (appData.currentPrayer == 5) {
	    	    	remoteViews.setTextColor(R.id.maghrib_name, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.maghrib_hour, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.maghrib_separator, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.maghrib_min, Color.rgb(51, 181, 229));
	    	    	remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_maghrib);
	    	    	appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    	    }else if (appData.currentPrayer == 6) {
	    	    	remoteViews.setTextColor(R.id.isha_name, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.isha_hour, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.isha_separator, Color.rgb(51, 181, 229));
	    	    	remoteViews.setTextColor(R.id.isha_min, Color.rgb(51, 181, 229));
	    	    	remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_isha);
	    	    	appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    	    }
                
        		// This push runs whether or not a highlight branch matched, so the times, colors
        		// and font sizes reach the host in every case.
        		appWidgetManager.updateAppWidget(widgetId, remoteViews);

                // OnClick for whole widget
                String packageName = getPackageName();
                // The launch intent is the one for this app's own package. Request code 0 with
                // FLAG_UPDATE_CURRENT means all widget ids share a single PendingIntent, whose
                // extras are replaced each time.
                Intent detailIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                PendingIntent detailPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget_root, detailPendingIntent);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
	            
	        }
	        // The service makes one pass per start and then ends, so a later refresh needs a new
	        // start intent carrying the ids again.
	        this.stopSelf();
	    }
	  
	  /**
	   * Truncates size / scale to whole sp and applies it to all 28 text views of the seven rows.
	   * For a size of 250 the result is 15 sp, because 15.625 is cut down by the int cast.
	   */
	  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
      private void applyFontSize(RemoteViews remoteViews, float size, int scale) {
          int fontSize = (int) (size / scale);
          remoteViews.setTextViewTextSize(R.id.qiyam_name,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.qiyam_hour,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.qiyam_separator,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.qiyam_min,TypedValue.COMPLEX_UNIT_SP, fontSize);
          
          remoteViews.setTextViewTextSize(R.id.fajr_name,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.fajr_hour,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.fajr_separator,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.fajr_min,TypedValue.COMPLEX_UNIT_SP, fontSize);
          
          remoteViews.setTextViewTextSize(R.id.sunrise_name,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.sunrise_hour,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.sunrise_separator,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.sunrise_min,TypedValue.COMPLEX_UNIT_SP, fontSize);
          
          remoteViews.setTextViewTextSize(R.id.dhuhr_name,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.dhuhr_hour,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.dhuhr_separator,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.dhuhr_min,TypedValue.COMPLEX_UNIT_SP, fontSize);
          
          remoteViews.setTextViewTextSize(R.id.asr_name,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.asr_hour,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.asr_separator,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.asr_min,TypedValue.COMPLEX_UNIT_SP, fontSize);
          
          remoteViews.setTextViewTextSize(R.id.maghrib_name,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.maghrib_hour,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.maghrib_separator,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.maghrib_min,TypedValue.COMPLEX_UNIT_SP, fontSize);
          
          remoteViews.setTextViewTextSize(R.id.isha_name,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.isha_hour,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.isha_separator,TypedValue.COMPLEX_UNIT_SP, fontSize);
          remoteViews.setTextViewTextSize(R.id.isha_min,TypedValue.COMPLEX_UNIT_SP, fontSize);
          
  }
  
  /**
   * Applies white to the name, hour, separator and minute views of all seven rows. The highlight
   * step in onStart relies on this to clear any earlier blue.
   */
  private void applyDefaultTextColor(RemoteViews remoteViews, AppWidgetManager appWidgetManager) {
  	remoteViews.setTextColor(R.id.qiyam_name, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.qiyam_hour, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.qiyam_separator, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.qiyam_min, Color.rgb(255, 255, 255));
      
      remoteViews.setTextColor(R.id.fajr_name, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.fajr_hour, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.fajr_separator, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.fajr_min, Color.rgb(255, 255, 255));
      
      remoteViews.setTextColor(R.id.sunrise_name, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.sunrise_hour, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.sunrise_separator, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.sunrise_min,Color.rgb(255, 255, 255));
      
      remoteViews.setTextColor(R.id.dhuhr_name, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.dhuhr_hour, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.dhuhr_separator, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.dhuhr_min,Color.rgb(255, 255, 255));
      
      remoteViews.setTextColor(R.id.asr_name, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.asr_hour, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.asr_separator, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.asr_min,Color.rgb(255, 255, 255));
      
      remoteViews.setTextColor(R.id.maghrib_name, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.maghrib_hour, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.maghrib_separator, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.maghrib_min,Color.rgb(255, 255, 255));
      
      remoteViews.setTextColor(R.id.isha_name, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.isha_hour, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.isha_separator, Color.rgb(255, 255, 255));
      remoteViews.setTextColor(R.id.isha_min, Color.rgb(255, 255, 255));
      
  }
	  
	/**
	 * Loads the user data from disk, lays the stored preferences over it, then computes today's
	 * prayer list and current prayer index for the location at locationID.
	 */
	private void initApp(Context context) {
		// readFile replaces the SharedUserData singleton only when the file exists and parses. Its
		// result is not checked, so the preference reads below run either way and write into
		// whichever instance is current.
		readFile();
		  SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	      // These preferences are stored as strings and parsed to int. The defaults "3" and "0"
	      // apply when a key is missing, and a non-numeric stored value throws
	      // NumberFormatException out of onStart.
	      SharedUserData.getInstance().calculationMethod = Integer.parseInt(defaultSharedPreferences.getString(getString(R.string.prefs_last_pray_method), "3"));
	      // An Asr setting of 2 leaves juristic as it was loaded from the user data file, while
	      // any other value overwrites it.
	      if(Integer.parseInt(defaultSharedPreferences.getString(getString(R.string.prefs_asr_pray_method), "0"))!=2)
	      	{SharedUserData.getInstance().juristic = Integer.parseInt(defaultSharedPreferences.getString(getString(R.string.prefs_asr_pray_method), "0"));}
	      SharedUserData.getInstance().dateOffset = Integer.parseInt(defaultSharedPreferences.getString(getString(R.string.prefs_hijri_correction), "0"));
	      SharedUserData.getInstance().showMapOnQibla = defaultSharedPreferences.getBoolean(getString(R.string.prefs_show_map), false);
	      SharedUserData.getInstance().showOnGoing = defaultSharedPreferences.getBoolean(getString(R.string.prefs_show_ongoing_notification), false);
	      
	      SharedUserData.getInstance().isIsha90AfterMaghrib = defaultSharedPreferences.getBoolean(getString(R.string.prefs_isha_15hrs_after_maghrib), false);
	      SharedUserData.getInstance().isFajr90BeforeSunrise = defaultSharedPreferences.getBoolean(getString(R.string.prefs_fajr_15hrs_before_sunrise), false);
	      SharedUserData.getInstance().isQiyam90BeforeFajr = defaultSharedPreferences.getBoolean(getString(R.string.prefs_qiyam_15hrs_before_fajr), true);
	      
	      // Prayer times are computed for one location only. The steps run in order: dates first,
	      // then prayer times, then the current prayer index taken from the resulting list, which
	      // onStart reads.
	      this.appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(this.locationID));
	      this.appData.calculateDates();
	      this.appData.getPrayerTimes(context);
	      this.appData.currentPrayer = SharedUserData.getInstance().getCurrentNowTimePrayer(this.appData.prayerTimingsList);
	}
	
	/**
	 * Reads the file "UserData" from the app's private file area and replaces
	 * SharedUserData.instance with the object Gson parses from it. Returns false when the file is
	 * absent or an IOException occurs, and true after a parse.
	 */
	private boolean readFile() {
		boolean res = false;
	      File file = getFileStreamPath("UserData");
	      if (!file.exists()) {
	          return res;
	      }
	      InputStream inputStream = null;
	      try {
	      inputStream = new BufferedInputStream(new FileInputStream(file));
	          BufferedReader myInput = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
	          String jsonString = "";
	          // Lines are joined with no separator, so line breaks are dropped. JSON tolerates
	          // this when the breaks fall between tokens.
	          while (myInput.ready())
	          {
	        	  jsonString = jsonString + myInput.readLine();
	          }
	          inputStream.close();
	          myInput.close();

	          Gson gson = new Gson();
	          // Gson throws JsonSyntaxException on malformed text. That exception is not an
	          // IOException, so neither catch below handles it.
	          SharedUserData.instance = gson.fromJson(jsonString, SharedUserData.class);

	          res = true;
	      } catch (FileNotFoundException e) {
	          e.printStackTrace();
	      } catch (IOException e) {
	          e.printStackTrace();
	      } finally {
	          // Closing again in finally covers the path where reading threw before the close
	          // above. A failure while closing sets the result to false.
	          try {
	              if (inputStream != null) {
	                  inputStream.close();
	              }
	          } catch (FileNotFoundException e) {
	              e.printStackTrace();
	              res = false;
	          } catch (IOException e) {
	              e.printStackTrace();
	              res = false;
	          }
	      }
	      return res;
	}
}
