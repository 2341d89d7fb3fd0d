package com.belsavik.pray.library.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.adapters.EventsAdapter;
import com.belsavik.pray.library.adapters.SehrIftaarAdapter;
import com.belsavik.pray.library.data.SharedAppData;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The Islamic events of the coming years for one saved location, under sticky year headers, or
 * the Sehr and Iftaar timetable of Ramadan when Utils.RAMADAN_CALENDAR is set.
 */
public class EventsFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        // The section number is the index into mLocations.
        int cityID = getArguments().getInt(ARG_SECTION_NUMBER, 0);
        SharedAppData appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(cityID));
        appData.calculateDates();
        StickyListHeadersListView eventsList = (StickyListHeadersListView) rootView.findViewById(R.id.events_list);
        if (Utils.RAMADAN_CALENDAR) {
            eventsList.setAdapter(new SehrIftaarAdapter(getActivity(), appData));
        } else {
            eventsList.setAdapter(new EventsAdapter(getActivity(), appData));
        }
        return rootView;
    }
}
