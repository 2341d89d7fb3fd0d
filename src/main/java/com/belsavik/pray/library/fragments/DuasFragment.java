/*
 * Shows the supplications in a single-choice ListView backed by DuasAdapter. Tapping a row checks
 * it, and tapping the checked row again clears the check; currentItem records which row is
 * checked. onResume asks the adapter to refresh once it exists.
 */
package com.belsavik.pray.library.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belsavik.pray.library.BaseActivity;
import com.belsavik.pray.library.R;
import com.belsavik.pray.library.adapters.DuasAdapter;

public class DuasFragment extends Fragment {
	/**
	 * CompassFragment reads this same key as its location index.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	private ListView duasList;
	/**
	 * -1 means no row is checked.
	 */
	private int currentItem = -1;
	private DuasAdapter adapter = null;
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until onCreateView has run.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_dua, container, false);
		((BaseActivity) getActivity()).setToolbarSubTitle(getString(R.string.supplications));
		duasList = (ListView) rootView.findViewById(R.id.main_duas_list);
		
		adapter = new DuasAdapter(getActivity(), R.layout.ipray_cell_dua);
		duasList.setAdapter(adapter);
		duasList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		duasList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
				// A second tap on the checked row unchecks it; a tap on any other row moves the
				// check there and scrolls to that row.
				if (currentItem == position) {
					duasList.setItemChecked(position, false);
					currentItem = -1;
				} else {
					currentItem = position;
					duasList.setItemChecked(currentItem, true);
					duasList.setSelection(position);
				}
			};
		});
		
		
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
}
