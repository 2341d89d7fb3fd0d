package com.belsavik.pray.library.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A fragment representing a list of Locations, where several locations can
 * be checked and deleted.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class LocationsListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{

  /**
   * The serialization (saved instance state) Bundle key representing the
   * activated item position.
   */
  private static final String STATE_ACTIVATED_POSITION = "activated_position";
  /**
   * The activity notified of item selections.
   */
  private Callbacks mCallbacks = sDummyCallbacks;
  private ListView citiesListView;
  private ArrayAdapter<PrayLocation> adapter;
  private AdView adView;
  /**
   * The currently activated item position.
   */
  private int mActivatedPosition = ListView.INVALID_POSITION;
  private Button deleteButton;
  /**
   * Positions currently checked, updated on each click. The delete button is visible only while
   * this list is non-empty.
   */
  private ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
  /**
   * Fallback used before attach and after detach, so mCallbacks never needs a null check.
   */
  private static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onItemSelected(String id)
    {
    }
  };

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public LocationsListFragment()
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume()
  {
    // The adapter wraps the shared location list directly. Refreshing here shows entries changed
    // while this fragment was paused.
    super.onResume();
    if (adapter != null)
    {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    View rootView = inflater.inflate(R.layout.location_list_layout,
        container, false);
    citiesListView = (ListView) rootView.findViewById(R.id.cities_list);
    // The adapter's backing list is SharedUserData's mLocations, so removals in onClick change the
    // rows. PrayLocation.toString supplies each row's text.
    adapter = new ArrayAdapter<PrayLocation>(getActivity(),
        android.R.layout.simple_list_item_multiple_choice,

        SharedUserData.getInstance().mLocations
    );

    citiesListView.setAdapter(adapter);
    // In multiple choice mode the ListView toggles a row's check before onItemClick runs, and
    // onItemClick relies on that.
    citiesListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    citiesListView.setOnItemClickListener(this);
    TextView currentLocationText = (TextView) rootView.findViewById(R.id.ipray_city_automatic_city);
    // SharedUserData's city and country must be set before this view is created.
    currentLocationText.setText(SharedUserData.getInstance().city.getCityName() + ", " + SharedUserData.getInstance().country.getCountryName());
    deleteButton = (Button) rootView.findViewById(R.id.btn_delete_city);
    deleteButton.setOnClickListener(this);
    // Hidden until a row is checked. INVISIBLE keeps its layout space.
    deleteButton.setVisibility(View.INVISIBLE);
    // Ads load only when enabled and an ad unit ID is configured.
    if (Utils.IS_SHOW_ADS && !Utils.ADMOB_ID.equalsIgnoreCase(""))
    {
      adView = new AdView(getActivity());

      adView.setAdSize(AdSize.SMART_BANNER);
      adView.setAdUnitId(Utils.ADMOB_ID);
      LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adsContainer);
      layout.addView(adView);
      AdRequest adRequest = new AdRequest.Builder()
          .build();
      adView.loadAd(adRequest);
    }
    return rootView;
  }

  @Override
  public void onDestroy()
  {
    // adView exists only when ads were shown.
    if (adView != null)
    {
      adView.destroy();
    }

    super.onDestroy();
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);

    // Activities containing this fragment must implement its callbacks.
    if (!(activity instanceof Callbacks))
    {
      throw new IllegalStateException(
          "Activity must implement fragment's callbacks.");
    }

    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDetach()
  {
    super.onDetach();

    // Reset the active callbacks interface to the dummy implementation.
    mCallbacks = sDummyCallbacks;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (mActivatedPosition != ListView.INVALID_POSITION)
    {
      // Serialize and persist the activated item position.
      outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
  }

  /**
   * Turns on activate-on-click mode. When this mode is on, list items will be
   * given the 'activated' state when touched.
   */
  public void setActivateOnItemClick(boolean activateOnItemClick)
  {
    // When setting CHOICE_MODE_SINGLE, ListView will automatically
    // give items the 'activated' state when touched.
    citiesListView.setChoiceMode(activateOnItemClick ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_NONE);
  }

  private void setActivatedPosition(int position)
  {
    if (position == ListView.INVALID_POSITION)
    {
      // Clearing the activation unchecks the previously activated row.
      citiesListView.setItemChecked(mActivatedPosition, false);
    }
    else
    {
      citiesListView.setItemChecked(position, true);
    }

    mActivatedPosition = position;
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
  {
    CheckedTextView cb = (CheckedTextView) view.findViewById(android.R.id.text1);
    // The ListView has already toggled this row, so this is the state after the click.
    if (cb.isChecked())
    {
      checkedPositions.add(position);
    }
    else if (!cb.isChecked())
    {
      // Boxing selects remove(Object), which removes this value and not the element at this index.
      checkedPositions.remove(new Integer(position));
    }

    if (checkedPositions.size() > 0)
    {
      deleteButton.setVisibility(View.VISIBLE);
    }
    else
    {
      deleteButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * A callback interface that all activities containing this fragment must
   * implement. This mechanism allows activities to be notified of item
   * selections.
   */
  public static interface Callbacks
  {
    /**
     * Callback for when an item has been selected.
     */
    public void onItemSelected(String id);
  }

  public ListView getCitiesListView()
  {
    return citiesListView;
  }

  public void setCitiesListView(ListView citiesListView)
  {
    this.citiesListView = citiesListView;
  }

  public ArrayAdapter<PrayLocation> getAdapter()
  {
    return adapter;
  }

  public void setAdapter(ArrayAdapter<PrayLocation> adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.btn_delete_city)
    {
      // Remove from the highest index down so earlier removals don't shift later ones
      Collections.sort(checkedPositions, Collections.reverseOrder());
      // The unboxed int selects List.remove(int), which removes by index.
      for (int position : checkedPositions)
      {
        SharedUserData.getInstance().mLocations.remove(position);
        citiesListView.setItemChecked(position, false);
      }
      // No rows remain selected after deletion.
      checkedPositions.clear();
      adapter.notifyDataSetChanged();
    }
  }
}
