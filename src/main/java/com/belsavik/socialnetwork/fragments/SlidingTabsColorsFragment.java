/*
 * Builds a ViewPager of four pages and links it to a TabLayout that shows the titles. A
 * FragmentPagerAdapter on the child fragment manager creates the pages: the first three are
 * PostsFragment instances, one for each post type in POST_TYPES, and the last is a UsersFragment.
 * TITLES sets both the number of pages and each tab's label.
 */
package com.belsavik.socialnetwork.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsavik.socialnetwork.R;
import com.belsavik.socialnetwork.utils.Utils;

/**
 * Tabs over the three post lists (everyone, followed users, own posts) and the users search.
 */
public class SlidingTabsColorsFragment extends Fragment {

    /**
     * Indexed by page position, so the order must match the first three entries of TITLES.
     */
    private static final int[] POST_TYPES = {Utils.POST_TYPE_EVERYONE, Utils.POST_TYPE_FOLLOWING, Utils.POST_TYPE_ME};
    private static final int[] TITLES = {R.string.tab_posts_everyone, R.string.tab_posts_following,
            R.string.tab_posts_mine, R.string.tab_users};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sliding_tabs, container, false);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.sliding_tabs_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 map to post types; position 3 is past the end of this array and
                // gets the users page.
                if (position < POST_TYPES.length) {
                    return PostsFragment.newInstance(POST_TYPES[position]);
                }
                return UsersFragment.newInstance();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        TabLayout tabs = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabs.setupWithViewPager(pager);
        return rootView;
    }
}
