/*
 * Builds an alert dialog listing every country name from the location database, titled with the
 * select_country string. A tap hands the Country at the same index to the listener.
 */
package com.belsavik.pray.library.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.database.LocationDataBase;
import com.belsavik.pray.library.model.Country;

import java.util.ArrayList;

/**
 * Lists the countries of the location database; the chosen one goes to the CountrySelected
 * listener.
 */
public class CountriesDialogFragment extends DialogFragment {
    private CountrySelected selectionListener;

    public void setSelectionListener(CountrySelected selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Loaded each time the dialog is created and filled into names in the same order, so row i
        // and countries.get(i) are the same country.
        final ArrayList<Country> countries = LocationDataBase.getInstance(getActivity()).getCountries();
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getCountryName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_country)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, so 0 passes the first country.
                        // setSelectionListener must have been called before the dialog is shown.
                        selectionListener.onSelected(countries.get(which));
                    }
                })
                .create();
    }
}
