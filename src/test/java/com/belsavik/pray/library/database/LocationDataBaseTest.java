package com.belsavik.pray.library.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.belsavik.pray.library.PrayTestBase;
import com.belsavik.pray.library.model.City;
import com.belsavik.pray.library.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class LocationDataBaseTest extends PrayTestBase {

    @Test
    public void looksUpCountriesAndCitiesInTheBundledData() {
        LocationDataBase db = LocationDataBase.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(7, db.getCountries().size());
        // Country names match by prefix and give the dialling code that names the cities table.
        assertEquals(92, db.getCountryObject("Pak").getCountryCode());
        assertEquals("Pakistan", db.getCountryObject("Pakistan").getCountryName());
        // Cities come sorted by name.
        assertEquals("Birmingham", db.getAllCitiesOfCountry(44).get(0).getCityName());
        City lahore = db.getCityObject(92, "Lahore", "Punjab");
        assertEquals(31.5204, lahore.getPosition().latitude, 1e-6);
        assertEquals(5.0, lahore.getGmt(), 0);
        // A point finds the city within a tenth of a degree.
        assertEquals("Karachi", db.getCityObject(92, 24.9, 67.05).getCityName());
        // No match gives an empty city; an unknown country table gives null.
        assertNull(db.getCityObject(92, "Atlantis", null).getCityName());
        assertNull(db.getCityObject(999, "Lahore", null));

        // Of two cities of one name, the one in the given state.
        SQLiteDatabase data = RuntimeEnvironment.getApplication().openOrCreateDatabase(Utils.locationDatabaseName, 0, null);
        data.execSQL("INSERT INTO cities1 (city_name, state_name, country_code, longitude) VALUES ('Portland', 'Maine', 1, -70.26), ('Portland', 'Oregon', 1, -122.68)");
        data.close();
        assertEquals(-122.68, db.getCityObject(1, "Portland", "Oregon").getPosition().longitude, 0);
        assertEquals(-70.26, db.getCityObject(1, "Portland", "Maine").getPosition().longitude, 0);
        // A point finds its city where the decimal mark is a comma too.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Karachi", db.getCityObject(92, 24.9, 67.05).getCityName());
    }
}
