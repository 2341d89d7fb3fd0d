/*
 * Builds a two-button alert dialog titled with the app name. The positive button records that the
 * rating prompt is done and opens the store page for this app's package name. The negative button
 * finishes the hosting activity.
 */
package com.belsavik.pray.library.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.data.SharedUserData;

/**
 * Shown on back while a rating is due: rate opens the store page and is not asked again, exit
 * closes the activity.
 */
public class ExitDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared before the store page opens, so the prompt stays off
                        // whether or not the user actually rates.
                        SharedUserData.getInstance().setShowRateDialog(false);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "http://market.android.com/details?id=" + getActivity().getPackageName())));
                    }
                })
                .setNegativeButton(R.string.exit_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the activity that hosts the dialog, rather than only
                        // dismissing the dialog, is what makes this button leave the app screen.
                        getActivity().finish();
                    }
                })
                .create();
    }
}
