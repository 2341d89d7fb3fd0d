package com.belsavik.pray.library.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.fragments.EventsFragment;

import java.util.Locale;

/**
 * One EventsFragment page per entry in mLocations.
 */
public class EventsPagerAdapter extends FragmentPagerAdapter {

    public EventsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        // The page position is passed on as section_number, in the same index range as mLocations.
        args.putInt("section_number", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The count follows the size of mLocations; with no locations the pager shows no pages.
     */
    @Override
    public int getCount() {
        // Show one page for each location chosen.
        return SharedUserData.getInstance().mLocations.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Locale l = Locale.getDefault();
        return "test";
    }
}
