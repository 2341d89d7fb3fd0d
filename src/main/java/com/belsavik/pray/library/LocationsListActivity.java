package com.belsavik.pray.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.fragments.LocationDetailFragment;
import com.belsavik.pray.library.fragments.LocationsListFragment;
import com.belsavik.pray.library.fragments.dialogs.CitiesDialogFragment;
import com.belsavik.pray.library.fragments.dialogs.CitySelected;
import com.belsavik.pray.library.fragments.dialogs.CountrySelected;
import com.belsavik.pray.library.model.City;
import com.belsavik.pray.library.model.Country;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.utils.NotifyLocationAdded;
import com.belsavik.pray.library.utils.Utils;
import com.playhaven.android.view.FullScreen;

/**
 * An activity representing a list of locations. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link LocationsListFragment} and the item details (if present) is a
 * {@link LocationDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link LocationsListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class LocationsListActivity extends BaseActivity implements LocationsListFragment.Callbacks, NotifyLocationAdded, CitySelected, CountrySelected
{

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    private Country country;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.app_name));
        setToolbarSubTitle(getString(R.string.edit_locations));

        // Two-pane mode is chosen by the layout: only layouts with a detail container enable it.
        if (findViewById(R.id.item_detail_container) != null)
        {
            mTwoPane = true;

            ((LocationsListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);
        }
        
        if (mTwoPane)
        {
            LocationDetailFragment fragment = new LocationDetailFragment();
            // The detail fragment calls notifyView when a location is added, so the list
            // refreshes.
            fragment.setLocationNotifier(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
        }
        
        // Shows the full-screen placement for this screen only when ads are enabled and an ad unit
        // ID is set.
        if (Utils.IS_SHOW_ADS && !Utils.ADMOB_ID.equalsIgnoreCase(""))
        	startActivity(FullScreen.createIntent(this, "edit_locations"));
    }

	@Override
	protected int getLayoutResource()
	{
		return R.layout.activity_location_list;
	}

    /**
     * Callback method from {@link LocationsListFragment.Callbacks} indicating
     * that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id)
    {
        if (mTwoPane)
        {

        }
    }

	@Override
	public void notifyView()
	{
		((LocationsListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list)).getAdapter().notifyDataSetChanged();
	}
	
	@Override
    public void onSelected(Country country)
	{
		// Kept so onCitySelected can pair the chosen city with its country.
		this.country = country;
		// start the cities dialog
		FragmentManager fm = getSupportFragmentManager();
		CitiesDialogFragment citiesDialog = new CitiesDialogFragment(country);
		citiesDialog.setSelectionListener(this);
		citiesDialog.show(fm, "fragment_cities");
    }
	
	@Override
    public void onCitySelected(City city)
	{
		// && binds tighter than ||, so a city is added in the paid app, or in the free app only
		// while no location exists. Free users can keep one location; any further try shows dialog
		// 0.
		if (!Utils.IS_PAID && SharedUserData.getInstance().mLocations.isEmpty() || Utils.IS_PAID)
		{
			PrayLocation prayLocation = new PrayLocation(city, country);
			SharedUserData.getInstance().mLocations.add(prayLocation);
			notifyView();
		}
		else
			showDialog(0);
    }
	
	 @Override
	    protected Dialog onCreateDialog(int id)
	    {
	        // The id is ignored, so every showDialog call gets this upgrade prompt.
	        return new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.this_is_pro_feature).setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	                // Opens the store page of the paid package.
	                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=" + Utils.PAID_PACKAGE));
	                startActivity(intent);
	            }
	        }).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	                dialog.dismiss();
	            }
	        }).create();
	    }

}
