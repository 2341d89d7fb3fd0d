/*
 * Feeds a ViewPager with one compass page per entry in the shared user-data singleton's location
 * list. Each page is a new CompassFragment whose arguments carry its position as section_number
 * and set isTwoPane to false.
 */
package com.belsavik.pray.library.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.fragments.CompassFragment;

import java.util.Locale;

public class CompassPagerAdapter extends FragmentPagerAdapter {

    public CompassPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        Bundle arguments = new Bundle();
        // FragmentPagerAdapter calls getItem only when no fragment for that position exists yet.
        // These arguments therefore stay fixed for as long as the page's fragment is kept.
        arguments.putBoolean("isTwoPane", false);
        arguments.putInt("section_number", position);
        CompassFragment fragment = new CompassFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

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
