/*
 * Lets the user pick a place on a map and add it as a prayer location. Each map tap moves one
 * marker, zooms the map, and starts a background reverse geocode that shows "locality, country".
 * The add button runs AsyncAddress on the marker's position. It geocodes the point, fills in a
 * missing locality through Utils.getAddress, then looks up the Country and City in
 * LocationDataBase and appends a PrayLocation to SharedUserData. In the free version with a
 * location already stored, it shows a purchase dialog instead. After adding, it calls
 * locationNotifier, or finishes the activity when none is set.
 */
package com.belsavik.pray.library.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.database.LocationDataBase;
import com.belsavik.pray.library.model.City;
import com.belsavik.pray.library.model.Country;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.utils.NotifyLocationAdded;
import com.belsavik.pray.library.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationDetailFragment extends Fragment implements GoogleMap.OnMapClickListener, View.OnClickListener {
	public static final String ARG_ITEM_ID = "item_id";
	private GoogleMap mMap;
	private TextView markerLocationText;
	/**
	 * The one marker on the map; it is null until the first tap, and the add button does nothing
	 * while it is null.
	 */
	private Marker marker;
	/**
	 * When left null, adding a location finishes the host activity instead of notifying.
	 */
	private NotifyLocationAdded locationNotifier = null;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_location_detail, container, false);
		markerLocationText = (TextView) rootView.findViewById(R.id.closest_city);
		Button addCityButton = (Button) rootView.findViewById(R.id.btn_add_city);
		addCityButton.setOnClickListener(this);
		setUpMapIfNeeded();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}
	
	
	/**
	 * getMap can return null while the map is not ready, so setup is retried on every onResume.
	 * Once mMap is set, the click listener is not attached again.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// The map fragment is looked up in the activity's fragment manager, so the host layout
			// must contain R.id.map.
			mMap = (((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map))).getMap();
			if (mMap != null) {
				setUpMap();
				mMap.setOnMapClickListener(this);
			}
		}
		
	}
	
	
	private void setUpMap() {
		mMap.setMyLocationEnabled(true);
	}
	
	@Override
	public void onMapClick(final LatLng position) {
		// Zoom level 10, centred on the tapped point.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 10));
		if (marker == null) {
			marker = mMap.addMarker(new MarkerOptions().position(position));
		} else {
			marker.setPosition(position);
		}
		
		final Geocoder gc = new Geocoder(getActivity(), Locale.getDefault());
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> addresses = null;
				try {
					
					// The lookup, which may go to the network, runs on its own thread with up to 5
					// results. The first result that has an admin area sets the text on the UI
					// thread, and if none has one the text is left unchanged.
					addresses = gc.getFromLocation(position.latitude, position.longitude, 5);
					if (addresses != null && addresses.size() > 0) {
						for (int i = 0; i < addresses.size(); i++) {
							Address curr = addresses.get(i);
							// String.format prints a null locality or country as "null", for
							// example "null, France".
							final String text = String.format("%s, %s", curr.getLocality(), curr.getCountryName());
							// The test uses the admin area even though the text shows the locality
							// and the country.
							if (curr.getAdminArea() != null) {
								markerLocationText.post(new Runnable() {
									@Override
									public void run() {
										markerLocationText.setText(text);
									}
								});
								break;
							}
						}
					}
				} catch (IOException e) {
					// On a geocoder I/O error, the trace is printed and the text keeps its
					// previous value.
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	
	
	public NotifyLocationAdded getLocationNotifier() {
		return locationNotifier;
	}




	public void setLocationNotifier(NotifyLocationAdded locationNotifier) {
		this.locationNotifier = locationNotifier;
	}




	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_city) {
			if (marker != null) {
				// A new task runs for each click, on the marker's current position.
				AsyncAddress addr = new AsyncAddress(marker.getPosition());
				addr.execute();
			}
		}
		
	}
	
	class AsyncAddress extends AsyncTask<Void, Void, Address> {
		LatLng position;
		
		
		public AsyncAddress(LatLng position) {
			this.position = position;
			
		}
		
		@Override
		protected Address doInBackground(Void... params) {
			// This empty Address is returned unchanged, with no locality or country, when the
			// lookup throws or finds no results.
			Address cAdress = new Address(Locale.getDefault());
			try {
				Geocoder gc = new Geocoder(getActivity(), Locale.getDefault());
				List<Address> addresses = gc.getFromLocation(position.latitude, position.longitude, 1);
				if (addresses != null && addresses.size() > 0) {
					
					Address address = addresses.get(0);
					// A locality that is null, empty or the literal text "null" sends the lookup
					// to Utils.getAddress.
					if ((address.getLocality() == null) || address.getLocality().equalsIgnoreCase("") || address.getLocality().equalsIgnoreCase("null")) {
						cAdress = Utils.getAddress(position.latitude, position.longitude);
						// Without its answer the geocoder's result stays.
						if (cAdress == null)
							cAdress = address;
					} else {
						cAdress = address;
					}
					
					// Fills a locality or country that is missing after the fallback from the
					// first geocoder result; when cAdress is that result itself, nothing changes.
					if ((cAdress.getLocality() == null) || cAdress.getLocality().equalsIgnoreCase("null")) {
						cAdress.setLocality(addresses.get(0).getLocality());
						
					}
					if ((cAdress.getCountryName() == null) || cAdress.getCountryName().equalsIgnoreCase("null")) {
						cAdress.setCountryName(addresses.get(0).getCountryName());
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return cAdress;
		}
		
		@Override
		protected void onPostExecute(Address result) {
			// The country lookup result is dereferenced unchecked, and a city is added only when
			// one was found with a non-null name.
			Country c = LocationDataBase.getInstance(getActivity()).getCountryObject(result.getCountryName());
			// The city is looked up by country code, locality and admin area.
			City ct = LocationDataBase.getInstance(getActivity()).getCityObject(c.getCountryCode(), result.getLocality(), result.getAdminArea());
			
			if (ct != null && ct.getCityName() != null) {
				PrayLocation prayLoc = new PrayLocation(ct, c);
				// the free version allows only one location
				if (!Utils.IS_PAID && !SharedUserData.getInstance().mLocations.isEmpty()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(
							R.string.this_is_pro_feature);
					builder.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Opens the store listing for Utils.PAID_PACKAGE through an
							// ACTION_VIEW intent.
							intent.setData(Uri.parse("http://market.android.com/details?id=" + Utils.PAID_PACKAGE));
							startActivity(intent);
						}
					});
					builder.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					
					// The location is appended without checking for an existing entry, so adding
					// the same city twice gives two entries.
					SharedUserData.getInstance().mLocations.add(prayLoc);
					if (locationNotifier == null) {
						getActivity().finish();
					} else {
						locationNotifier.notifyView();
					}
					
				}
			}
		}
	}
	
}
