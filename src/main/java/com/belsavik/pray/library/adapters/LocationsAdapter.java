package com.belsavik.pray.library.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belsavik.pray.library.model.PrayLocation;

import java.util.ArrayList;

/**
 * Drawer list of the saved locations, one row per entry of the given list (usually
 * SharedUserData's mLocations), in the same order as the pager pages.
 */
public class LocationsAdapter extends ArrayAdapter<PrayLocation> {

    public LocationsAdapter(Context context, int resource, ArrayList<PrayLocation> locations) {
        super(context, resource, locations);
    }
}
