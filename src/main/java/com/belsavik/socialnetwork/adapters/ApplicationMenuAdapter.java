/*
 * Array adapter that builds each drawer row from a layout resource chosen by the caller, filling
 * in the application's name and an icon that Picasso loads from the application's icon URL.
 */
package com.belsavik.socialnetwork.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsavik.socialnetwork.R;
import com.belsavik.socialnetwork.model.Application;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the network's applications (icon and name) for the drawer's apps list.
 */
public class ApplicationMenuAdapter extends ArrayAdapter<Application> {
    /**
     * Kept because getView inflates this layout itself rather than using the base adapter's view
     * building.
     */
    private final int resource;

    public ApplicationMenuAdapter(Context context, ArrayList<Application> apps, int resource) {
        super(context, resource, apps);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is; its text and image are set again below, so it shows
        // the new item.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Application app = getItem(position);
        ((TextView) view.findViewById(R.id.app_menu_item_name)).setText(app.getName());
        // The launcher icon shows while the image loads and stays if loading fails.
        Picasso.with(getContext()).load(app.getIconUrl())
                .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                .into((ImageView) view.findViewById(R.id.app_menu_item_icon));
        return view;
    }
}
