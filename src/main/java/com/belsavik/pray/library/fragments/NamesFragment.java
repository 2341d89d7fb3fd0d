/*
 * Inflates the names layout and fills its two text views from two string arrays, both read at the
 * same position taken from the fragment's arguments.
 */
package com.belsavik.pray.library.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavik.pray.library.R;

/**
 * One of the names: its transliteration and its translation, picked by "KEY_NAME_POSITION".
 */
public class NamesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_names, container, false);
        // The arguments must be set before the view is created. Position defaults to 0 and must be
        // a valid index in both arrays, so the two arrays need the same length and order.
        int position = getArguments().getInt("KEY_NAME_POSITION", 0);
        ((TextView) rootView.findViewById(R.id.names_transliteration))
                .setText(getResources().getStringArray(R.array.allah_names_transliteration)[position]);
        ((TextView) rootView.findViewById(R.id.names_translation))
                .setText(getResources().getStringArray(R.array.allah_names_translation)[position]);
        return rootView;
    }
}
