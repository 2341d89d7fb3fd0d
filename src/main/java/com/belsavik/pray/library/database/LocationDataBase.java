/*
 * Serves country and city records from a SQLite database that is filled, on first use, from a
 * zipped copy bundled as a raw resource. getInstance keeps one shared object, and every call to it
 * runs createDataBase, which checks whether the countries table has a row and, if not, extracts
 * the database file into place before setting isDataExists. Each public query opens the handle
 * through openDB, reads through the shared cursor field, and closes both in its finally block, so
 * no connection stays open between calls. Cities live in one table per country, named cities
 * followed by the numeric country code.
 */
package com.belsavik.pray.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.model.City;
import com.belsavik.pray.library.model.Country;
import com.belsavik.pray.library.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LocationDataBase {

    /**
     * The one shared object, created lazily by getInstance and never reset in the shown code.
     */
    private static LocationDataBase instance;
    /**
     * Reopened by openDB whenever it is null or closed, and closed again at the end of every
     * query.
     */
    private SQLiteDatabase sqliteDatabase;
    /**
     * Never filled here; closeDB only resets it to null.
     */
    private ContentValues contentValues;
    private Context context;
    /**
     * Shared by all queries; it holds the current result set until closeCursor releases it and
     * sets it back to null.
     */
    private Cursor cursor;
    /**
     * True after createDataBase opens the database and, when needed, copies it without an
     * exception; false if any step throws.
     */
    public boolean isDataExists;

    public static LocationDataBase getInstance(Context context) {
        if (instance == null) {
            instance = new LocationDataBase(context);
        }
        // Runs on every call, not just the first, so a database whose countries table has no rows
        // is refilled at the next call.
        instance.createDataBase();
        return instance;
    }

    private LocationDataBase(Context context) {
        this.context = context;
    }

    private void createDataBase() {
        try {
            openDB();
            if(isEmptyDB()){
                copyZippedDatabase();
            }
            isDataExists = true;
        } catch (Exception e) {
            e.printStackTrace();
            isDataExists = false;
        }
    }

    private boolean isEmptyDB() {
        boolean empty = true;
        try {
            openDB();
            // On a freshly created file the countries table does not exist, so this throws; the
            // catch leaves empty as true and the bundled copy gets extracted.
            cursor = sqliteDatabase.rawQuery("SELECT * FROM countries LIMIT 1", null);
            if (cursor != null && cursor.getCount() > 0) {
                empty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here means the file is not held open while copyZippedDatabase overwrites it.
            closeDB();
        }

        return empty;
    }

    public void copyZippedDatabase() {
        ZipInputStream zipinputstream = null;
        try {
            zipinputstream = new ZipInputStream(context.getResources().openRawResource(R.raw.staticcities));
            ZipEntry ze = zipinputstream.getNextEntry();
            while (ze != null) {
                // Every entry is scanned; an entry whose name matches case-insensitively is
                // streamed out, and a later match would overwrite the earlier file.
                if (ze.getName().equalsIgnoreCase(Utils.locationDatabaseFileName)) {
                    // Written where openDB opens it.
                    try (FileOutputStream fout = new FileOutputStream(context.getDatabasePath(Utils.locationDatabaseName))) {
                        // Copies in 10 KB chunks; read returns -1 at the end of the entry, which
                        // ends the loop.
                        byte[] buffer = new byte[1024 * 10];
                        int count = 0;
                        while ((count = zipinputstream.read(buffer)) > 0) {
                            fout.write(buffer, 0, count);
                        }
                        fout.flush();
                        fout.close();
                    }
                    zipinputstream.closeEntry();
                }
                ze = zipinputstream.getNextEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Reaches createDataBase, so isDataExists is false after a failed copy.
            throw new RuntimeException(e);
        } finally {
            // A failure while closing is ignored so it cannot replace the exception or result of
            // the copy.
            if (zipinputstream != null) {
                try {
                    zipinputstream.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    private void openDB() {
        if (sqliteDatabase == null || !sqliteDatabase.isOpen()) {
            sqliteDatabase = context.openOrCreateDatabase(Utils.locationDatabaseName, SQLiteDatabase.OPEN_READWRITE, null);
        }
    }

    private void closeDB() {
        if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
            sqliteDatabase.close();
        }
        closeCursor();
        if (contentValues != null) {
            contentValues = null;
        }
    }

    private void closeCursor() {
        if (cursor != null) {
            cursor.deactivate();
            cursor.close();
            cursor = null;
        }
    }

    /**
     * get all countries
     */
    public ArrayList<Country> getCountries() {
        ArrayList<Country> countriesList = new ArrayList<>();
        try {
            openDB();
            cursor = sqliteDatabase.query("countries", new String[]{Utils.COUNTRIES_TABLE_COLUMN_NAMES[0], Utils.COUNTRIES_TABLE_COLUMN_NAMES[1]},
                    null, null, null, null, null, null);
            // With no rows the loop is skipped and an empty list is returned; any exception is
            // swallowed, returning the countries read so far.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Reads the current row first, then stops once moveToNext finds no further row.
                while (true) {
                    Country country = new Country();
                    country.setCountryName(cursor.getString(0));
                    country.setCountryCode(cursor.getInt(1));
                    countriesList.add(country);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            // closeCursor sets the field to null, so the second call inside closeDB finds nothing
            // to close.
            closeCursor();
            closeDB();
        }
        return countriesList;
    }

    public Country getCountryObject(String country) {
        Country c = new Country();
        try {
            openDB();
            // Prefix match: for example "Ind" matches both India and Indonesia, and with no ORDER
            // BY whichever row comes back first is kept.
            cursor = sqliteDatabase.query("countries", new String[]{Utils.COUNTRIES_TABLE_COLUMN_NAMES[0], Utils.COUNTRIES_TABLE_COLUMN_NAMES[1]},
                    Utils.COUNTRIES_TABLE_COLUMN_NAMES[0] + " like ? ", new String[]{country + "%"}, null, null, null, null);
            // An unmatched name still yields the empty Country made above, while an exception
            // yields null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                c = new Country();
                c.setCountryName(cursor.getString(0));
                c.setCountryCode(cursor.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            c = null;
        } finally {
            closeCursor();
            closeDB();
        }

        return c;
    }

    /**
     * get all cities of a country
     */
    public ArrayList<City> getAllCitiesOfCountry(int countryCode) {
        ArrayList<City> citiesList = new ArrayList<>();
        try {
            openDB();
            // Country code 92 reads table cities92; rows are also filtered on column 3 equal to
            // the code and sorted by city name. Column indices 0 to 7 map to id, name, state,
            // country code, time zone, GMT offset, latitude and longitude.
            cursor = sqliteDatabase.query("cities" + countryCode, new String[]{Utils.CITIES_TABLE_COLUMN_NAMES[0], Utils.CITIES_TABLE_COLUMN_NAMES[1],
                            Utils.CITIES_TABLE_COLUMN_NAMES[2], Utils.CITIES_TABLE_COLUMN_NAMES[3],
                            Utils.CITIES_TABLE_COLUMN_NAMES[4], Utils.CITIES_TABLE_COLUMN_NAMES[5],
                            Utils.CITIES_TABLE_COLUMN_NAMES[6], Utils.CITIES_TABLE_COLUMN_NAMES[7]},
                    Utils.CITIES_TABLE_COLUMN_NAMES[3] + "=" + countryCode, null, null, null, Utils.CITIES_TABLE_COLUMN_NAMES[1] + " ASC", null);
            // A missing table or any other exception is swallowed, giving an empty or partial
            // list.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (true) {
                    City city = new City();
                    city.setId(cursor.getInt(0));
                    city.setCityName(cursor.getString(1));
                    city.setStateName(cursor.getString(2));
                    city.setCountryCode(cursor.getInt(3));
                    city.setTimeZone(cursor.getString(4));
                    city.setGmt(cursor.getDouble(5));
                    city.setPosition(new LatLng(cursor.getDouble(6), cursor.getDouble(7)));
                    citiesList.add(city);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            closeCursor();
            closeDB();
        }
        return citiesList;
    }

    public City getCityObject(int countryCode, String cityName, String state) {
        City city = new City();
        try {
            openDB();
            // The name is matched by prefix, rows of the given state (none for null) come first,
            // then by name ascending, and the first row wins. With no match, an empty City is
            // returned, and null only on an exception.
            cursor = sqliteDatabase.query("cities" + countryCode, new String[]{Utils.CITIES_TABLE_COLUMN_NAMES[0], Utils.CITIES_TABLE_COLUMN_NAMES[1],
                            Utils.CITIES_TABLE_COLUMN_NAMES[2], Utils.CITIES_TABLE_COLUMN_NAMES[3],
                            Utils.CITIES_TABLE_COLUMN_NAMES[4], Utils.CITIES_TABLE_COLUMN_NAMES[5],
                            Utils.CITIES_TABLE_COLUMN_NAMES[6], Utils.CITIES_TABLE_COLUMN_NAMES[7]},
                    Utils.CITIES_TABLE_COLUMN_NAMES[1] + " like ? ", new String[]{cityName + "%", String.valueOf(state)}, null, null, Utils.CITIES_TABLE_COLUMN_NAMES[2] + " = ? DESC, " + Utils.CITIES_TABLE_COLUMN_NAMES[1] + " ASC", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                city.setId(cursor.getInt(0));
                city.setCityName(cursor.getString(1));
                city.setStateName(cursor.getString(2));
                city.setCountryCode(cursor.getInt(3));
                city.setTimeZone(cursor.getString(4));
                city.setGmt(cursor.getDouble(5));
                city.setPosition(new LatLng(cursor.getDouble(6), cursor.getDouble(7)));
            }
        } catch (Exception e) {
            city = null;
        } finally {
            closeCursor();
            closeDB();
        }
        return city;
    }

    public City getCityObject(int countryCode, double lat, double lng) {
        // Half-width of the search box in degrees around the rounded point.
        final double margin = 0.1;

        // Both coordinates are rounded to two decimals before the box is built, for example
        // 24.8607 becomes 24.86. The decimal point stays a point in any locale, so it parses back.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        lat = Double.parseDouble(df.format(lat));
        lng = Double.parseDouble(df.format(lng));
        City city = new City();
        try {
            openDB();
            // For a rounded latitude of 24.86 the range is about 24.76 to 24.96, and longitude is
            // bounded the same way; the values are written straight into the SQL text. No ORDER BY
            // is given, so the first row inside the box is kept, not necessarily the nearest one.
            cursor = sqliteDatabase.query("cities" + countryCode, new String[]{Utils.CITIES_TABLE_COLUMN_NAMES[0], Utils.CITIES_TABLE_COLUMN_NAMES[1],
                            Utils.CITIES_TABLE_COLUMN_NAMES[2], Utils.CITIES_TABLE_COLUMN_NAMES[3],
                            Utils.CITIES_TABLE_COLUMN_NAMES[4], Utils.CITIES_TABLE_COLUMN_NAMES[5],
                            Utils.CITIES_TABLE_COLUMN_NAMES[6], Utils.CITIES_TABLE_COLUMN_NAMES[7]},
                    Utils.CITIES_TABLE_COLUMN_NAMES[6] + " >= " + (lat - margin) + " AND " + Utils.CITIES_TABLE_COLUMN_NAMES[6] + " <= " + (lat + margin) + " AND " + Utils.CITIES_TABLE_COLUMN_NAMES[7] + " >= " + (lng - margin) + " AND " + Utils.CITIES_TABLE_COLUMN_NAMES[7] + " <= " + (lng + margin)
                    , null, null, null, null, null);
            // No city in the box returns the empty City made above; only an exception returns
            // null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                city.setId(cursor.getInt(0));
                city.setCityName(cursor.getString(1));
                city.setStateName(cursor.getString(2));
                city.setCountryCode(cursor.getInt(3));
                city.setTimeZone(cursor.getString(4));
                city.setGmt(cursor.getDouble(5));
                city.setPosition(new LatLng(cursor.getDouble(6), cursor.getDouble(7)));
            }
        } catch (Exception e) {
            city = null;
        } finally {
            closeCursor();
            closeDB();
        }
        return city;
    }
}
