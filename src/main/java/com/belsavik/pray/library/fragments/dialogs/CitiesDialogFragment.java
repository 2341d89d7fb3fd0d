/*
 * Builds a one-column alert dialog of the given country's cities, read from the location database
 * each time the dialog is created. A tapped row's index leads straight back to the City at the
 * same place in that list. The listener must be set before any row is tapped.
 */
package com.belsavik.pray.library.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belsavik.pray.library.database.LocationDataBase;
import com.belsavik.pray.library.model.City;
import com.belsavik.pray.library.model.Country;

import java.util.ArrayList;

/**
 * Lists the cities of the given country from the location database; the chosen one goes to the
 * CitySelected listener.
 */
public class CitiesDialogFragment extends DialogFragment {
    private final Country country;
    private CitySelected selectionListener;

    public CitiesDialogFragment(Country country) {
        this.country = country;
    }

    public void setSelectionListener(CitySelected selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is captured as final for the click handler, and names is filled in the same
        // order, so row i and cities.get(i) are always the same city.
        final ArrayList<City> cities = LocationDataBase.getInstance(getActivity()).getAllCitiesOfCountry(country.getCountryCode());
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getCityName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(country.getCountryName())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index. For example, tapping the third name
                        // passes cities.get(2).
                        selectionListener.onCitySelected(cities.get(which));
                    }
                })
                .create();
    }
}
