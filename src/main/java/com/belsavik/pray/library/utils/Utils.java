/*
 * Shared constants and static helpers for the prayer app: database and table names with their
 * column lists, keys for intent extras and stored values, raw sound and drawable resource arrays,
 * and name tables for Hijri and Gregorian months and weekdays. calculateCurrentHijriDate turns the
 * device's local clock into a Joda DateTime in the Islamic chronology, and calculateDateOffset
 * builds on it to count days from today to a given Hijri date. getAddress reverse-geocodes a
 * coordinate pair through the Google geocoding web service into an Android Address, and
 * startActivity maps a tapped menu container to the activity it opens. Several fields are public,
 * static and non-final, so any code can change them at run time.
 */
package com.belsavik.pray.library.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belsavik.pray.library.AboutActivity;
import com.belsavik.pray.library.CalendarActivity;
import com.belsavik.pray.library.CompassActivity;
import com.belsavik.pray.library.DuasActivity;
import com.belsavik.pray.library.LocationsListActivity;
import com.belsavik.pray.library.NamesActivity;
import com.belsavik.pray.library.R;
import com.belsavik.pray.library.SettingsActivity;
import com.belsavik.socialnetwork.SignInActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    /**
     * Inclusive Hijri year range accepted by calculateDateOffset; a target year outside it gives
     * an offset of 0.
     */
    public static final int MIN_HIJRI_YEARS = 1400;
    public static final int MAX_HIJRI_YEARS = 1499;
    public static String databaseName = "RamadanDB";
    public static String databaseFileName = "ramadan_db.sqlite";

    public static boolean IS_PAID = true;
    public static String PAID_PACKAGE = "com.belsavik.islamic.pray.prayertimes";

    public static String PLAYHAVEN_TOKEN = "";
    public static String PLAYHAVEN_SECRET = "";
    public static MediaPlayer mediaPlayer;

    public static String GoogleProjectID = "";


    /**
     * Absolute path of the app's private database folder under the system data directory, built
     * once when the class loads.
     */
    public static String databasePath = Environment.getDataDirectory()+ "/data/com.belsavik.pray.library/databases/";

    public static boolean IS_SHOW_ADS = false;
    public static boolean RAMADAN_CALENDAR = false;
    public static boolean SEHR_IFTAR = false;
    public static String ADMOB_ID="";
    public static String ADMOB_INTERSTITIAL="";


    /**
     * Name of the private file that NextWidgetService opens with getFileStreamPath and parses as
     * JSON into SharedUserData.
     */
    public static final String UserFILENAME = "UserData";
    public static final String SHOW_DIALOG = "-1";




    /**
     * Adhan sounds indexed by reciter; muazan_fajr_azan lists the Fajr versions in the same order,
     * so one index selects a matching pair.
     */
    public static final int[] muazan_azan =new int[] {
            R.raw.mishary,
            R.raw.sheikh_farooq_hadhrawi,
            R.raw.sheikh_ali_ahmed_mullah,
    };
    public static final int[] muazan_fajr_azan =new int[] {
            R.raw.mishary_fajr,
            R.raw.sheikh_farooq_hadhrawi_fajar,
            R.raw.sheikh_ali_ahmed_mullah_fajar,
    };


    /**
     * Compass dial images; qibla_needle lists the matching needles in the same order, so one index
     * selects a dial and needle that belong together.
     */
    public static final int[] qibla_dial =new int[] {
            R.drawable.qibla_clock,
            R.drawable.qibla_clock2,
            R.drawable.qibla_clock3,
    };
    
    public static final int[] qibla_needle =new int[] {
            R.drawable.qibla_pin,
            R.drawable.qibla_pin2,
            R.drawable.qibla_pin3,
    };


    public static final int TIME_PERIOD_DAY = 1;
    public static final int TIME_PERIOD_EVENING = 2;
    public static final int TIME_PERIOD_NIGHT = 3;


    public static final String SMS_GREETINGS_TABLE_NAME = "SMSGreetingsTable";
    public static final String[] SMS_GREETINGS_TABLE_COLUMN_NAMES = {"GreetingId", "GreetingText", "GreetingType"};


    public static final String PREFIX_RAMADAN_CARD = "card_ramadan_";
    public static final String PREFIX_EID_CARD = "card_";

    /**
     * Days per Hijri year used by calculateDateOffset, alongside the day of the Hijri year.
     */
    public static final int TOTAL_DAYS = 355;


    /**
     * Hijri month names with index 0 for the first month, so a Joda month value (1 to 12) needs
     * minus one before lookup.
     */
    public static final String[] hijriMonthsArray = {"Muharram", "Safar", "Rabi' I", "Rabi' II", "Jumada I",
            "Jumada II", "Rajab", "Sha'baan", "Ramadan", "Shawwal", "Thul Qa'dah", "Thul Hijjah"};
    /**
     * Weekday names from Sunday at index 0, which matches Calendar.DAY_OF_WEEK minus one, since
     * Calendar.SUNDAY is 1.
     */
    public static final String[] daysOfWeekArray = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    /**
     * Gregorian month names with January at index 0, the same base as Calendar.MONTH.
     */
    public static final String[] monthsArray = {"January", "Feburary", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};

    public static final String TAG_APP_OPEN = "app_opened";

    public static final String ALARM_ID = "alarm_id";
    public static final String PRAYER_TIME = "prayer_time";
    public static final String SOUND = "sound";
    public static final String EXT_SOUND = "ext_sound";

    public static final String TAG_COMPASS = "open_compass";
    public static final String TAG_DUAS = "open_duas";
    public static final String TAG_CALENDAR = "open_calendar";
    public static final String TAG_SETTINGS = "settings";
    public static final String TAG_EXIT = "exit_app";
    public static final String TAG_SOUND_SELECTION = "select_sound";
    public static final String TAG_LOCATIONS_EDIT = "edit_locations";
    public static final String TAG_NAMES = "open_names";

    public static final String CITY_ID = "city_id";
    public static final String SOUND_STATUS = "sound_status";
    public static final String MESSAGE = "message";
    public static final String SNOOZ_ACTION = "snooz";
    /**
     * WidgetSize carries the float base size that NextWidgetService divides into text sizes;
     * WIDGETID carries the id of the one widget whose options changed.
     */
    public static final String WidgetSize = "WidgetSize";
    public static final String WIDGETID ="widgetID";

    public static final String PRAYER_TABLE_NAME = "PrayerTable";


    public static final String CONTENT_PANEL_DATA_TABLE_NAME = "ContentPanelDataTable";
    public static final String[] CONTENT_PANEL_DATA_COLUMN_NAMES = {"Date", "ContentArabicText", "ContentEnglishText", "ContentType"};
    public static final String[] PRAYER_TABLE_COLUMN_NAMES = {"PrayerName", "PrayerTime", "isAlarmSet"};
    public static final String SETTINGS_TABLE_NAME = "SettingsTable";
    public static final String[] SETTINGS_TABLE_COLUMN_NAMES = {"Juristic", "CalculationMethod", "SeharOffset"};

    public static final String CITIES_TABLE_NAME = "cities";
    public static final String COUNTRY_TABLE_NAME = "countries";

    public static String locationDatabaseFileName = "staticcities.db";
    public static String locationDatabaseName = "LocationDB";

    public static String NEEDRESIZE = "needResize";


    public static final String[] COUNTRIES_TABLE_COLUMN_NAMES = {
            "country_name",
            "country_code",
    };

    /**
     * Columns of the cities table, from the primary key through timezone data to the coordinates.
     */
    public static final String[] CITIES_TABLE_COLUMN_NAMES = {"pk",
            "city_name",
            "state_name",
            "country_code",
            "timezone",
            "gmt",
            "latitude",
            "longitude",
    };

    /**
     * Reads the local date and time field by field and rebuilds them as a Joda DateTime in the
     * default time zone, then switches chronology, so the instant stays the same and only the
     * calendar fields change.
     */
    public static DateTime calculateCurrentHijriDate(){

        // Current local date and time, converted to the Islamic calendar
        Calendar cal=Calendar.getInstance();
        int day=cal.get(Calendar.DAY_OF_MONTH);
        int month=cal.get(Calendar.MONTH);
        int year=cal.get(Calendar.YEAR);

        int hour=cal.get(Calendar.HOUR_OF_DAY);
        int min=cal.get(Calendar.MINUTE);
        int sec=cal.get(Calendar.SECOND);

        // Calendar months run 0 to 11 while Joda months run 1 to 12, hence the plus one; without
        // it every date would shift by a month and December would be rejected as month 13.
        DateTime dateISO = new DateTime(year, month + 1, day, hour, min, sec);
        DateTime date = dateISO.withChronology(IslamicChronology.getInstance());
        return date;
    }

    // Approximate day difference between the given Hijri date and today (355-day years, day of the year)
    public static int calculateDateOffset(DateTime dateISO){
        // Stays 0 for a target year outside the accepted range, the same value returned when the
        // target is today.
        int offset = 0;
        // Example: target 1435-09-01 gives 35*355 + 237 = 12662; today 1435-08-20 gives 12425
        // + 227 = 12652; the result is 10. A negative value means the date has passed.
        if(dateISO.getYear() >= Utils.MIN_HIJRI_YEARS && dateISO.getYear() <=Utils.MAX_HIJRI_YEARS){
            // Years are counted from 1400 only to keep the numbers small; the same base is used
            // for today, so it cancels out in the difference.
            offset = (dateISO.getYear() - 1400)*TOTAL_DAYS;
            offset += dateISO.getDayOfYear();


            DateTime currentDate= Utils.calculateCurrentHijriDate();
            int currentOffset = (currentDate.getYear() - 1400)*TOTAL_DAYS;
            currentOffset += currentDate.getDayOfYear();

            offset = offset - currentOffset;

        }
        return offset;
    }

    /**
     * Reverse-geocodes with a blocking HTTP request, so it must run off the Android main thread;
     * there the network call throws, and the catch below turns that into a null result.
     */
    public static Address getAddress(double latitude, double longitude){

        Address address = null;
        JSONObject jsonObject = new JSONObject();
        try {
            // Latitude and longitude go in with Double's default text form, joined by a
            // URL-encoded comma.
            URL url = new URL("http://maps.google.com/maps/api/geocode/json?sensor=false&latlng=" + latitude + "%2C" + longitude);
            URLConnection connection = url.openConnection();

            connection.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter( connection.getOutputStream());

            wr.flush();

            // Reads the whole response body line by line into one string before parsing it as
            // JSON.
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer tempBuffer = new StringBuffer();
            String line;

            while((line = rd.readLine()) != null)
            {
                tempBuffer.append(line + "\n");
            }

            jsonObject = new JSONObject(tempBuffer.toString());

            Log.i("Read from server", jsonObject.toString());

            wr.close();
            rd.close();

            // Any status other than OK, such as no results, leaves address null.
            if(jsonObject != null && jsonObject.getString("status").equalsIgnoreCase("OK")){
                JSONArray resultsArray = jsonObject.getJSONArray("results");
                // Only the first entry of the results array is examined.
                JSONObject resultsObject = resultsArray.getJSONObject(0);
                JSONArray addressComponentsArray = resultsObject.getJSONArray("address_components");

                if(addressComponentsArray != null){
                    JSONObject addressObject;
                    int length = addressComponentsArray.length();
                    if(length > 0)
                        address = new Address(Locale.getDefault());
                    address.setLatitude(latitude);
                    address.setLongitude(longitude);
                    // The loop ends at the first component that sets a field or whose first type
                    // is street_number, so at most one of locality, country, admin area or
                    // sub-locality gets filled in; components of other types are passed over.
                    for(int cnt = 0; cnt < length; cnt++){
                        addressObject = addressComponentsArray.getJSONObject(cnt);
                        String longName = addressObject.getString("long_name");
                        // Only the first entry in a component's types array decides how it is
                        // classified.
                        String type = addressObject.getJSONArray("types").getString(0);
                        if((TextUtils.isEmpty(longName) && longName.equals(null) && longName.length() <= 0 && longName == "" )
                                || type.equalsIgnoreCase("street_number")){
                            break;
                        }
                        else if(type.equalsIgnoreCase("locality")){
                            address.setLocality(longName);
                            break;
                        }
                        else if(type.equalsIgnoreCase("country")){
                            address.setCountryName(longName);
                            break;
                        }
                        else if(type.equalsIgnoreCase("administrative_area_level_1")){
                            address.setAdminArea(longName);
                            break;
                        } else if (type.equalsIgnoreCase("administrative_area_level_2")) {
                            // The second-level administrative area is stored as the sub-locality.
                            address.setSubLocality(longName);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e)
        {
            // A failure from the network, the stream or a missing JSON key is logged here, and the
            // method returns whatever address had been built by then, often null.
            Log.i("ERROR in send http post ", "" + e.toString());
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Starts the activity that belongs to the tapped container's view id; an id not listed does
     * nothing. ctx should be an Activity, because starting an activity from another kind of
     * context without a new-task flag throws.
     */
    public static void startActivity(View v, Context ctx){

        if(v.getId() == R.id.edit_locations_container)
            ctx.startActivity(new Intent(ctx, LocationsListActivity.class));
        else if(v.getId() == R.id.open_calendar_container)
            ctx.startActivity(new Intent(ctx, CalendarActivity.class));
        else if(v.getId() == R.id.open_compass_container)
            ctx.startActivity(new Intent(ctx, CompassActivity.class));
        else if(v.getId() == R.id.open_duas_container)
            ctx.startActivity(new Intent(ctx, DuasActivity.class));
        else if(v.getId() == R.id.open_muslims_live_container)
            ctx.startActivity(new Intent(ctx, SignInActivity.class));
        else if(v.getId() == R.id.open_settings_container)
            ctx.startActivity(new Intent(ctx, SettingsActivity.class));
        else if(v.getId() == R.id.open_about_container)
            ctx.startActivity(new Intent(ctx, AboutActivity.class));
        else if(v.getId() == R.id.open_names_container)
            ctx.startActivity(new Intent(ctx, NamesActivity.class));
    }


}
