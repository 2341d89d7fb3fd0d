/*
 * Binds a list of users to rows that show each user's round picture, name and city. The list and
 * context are stored as given at construction, and no method here replaces the list. A tap
 * anywhere on a row hands the row's picture and name views and its current layout position to the
 * profile listener, if one is set. The listener maps that position back to the same list.
 */
package com.belsavik.socialnetwork.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belsavik.socialnetwork.R;
import com.belsavik.socialnetwork.interfaces.OnProfileItemClickListener;
import com.belsavik.socialnetwork.model.User;
import com.belsavik.socialnetwork.utils.Utils;
import com.belsavik.socialnetwork.views.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UsersRecyclerAdapter extends RecyclerView.Adapter<UsersRecyclerAdapter.ViewHolder> {
    private ArrayList<User> mDataSet;
    /**
     * Read on each tap, so it can be set or changed after rows are bound.
     */
    private OnProfileItemClickListener profileItemClickListener;

    public void setProfileItemClickListener(OnProfileItemClickListener profileItemClickListener) {
        this.profileItemClickListener = profileItemClickListener;
    }

    private static final String TAG = "UserAdapter";
    private Context context;

    public UsersRecyclerAdapter(ArrayList dataSet, Context context) {
        mDataSet = dataSet;
        // Keeps the context exactly as passed, which may be an activity; it is used only for
        // Picasso loads.
        this.context = context;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_user_item, viewGroup, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Log.d(TAG, "Element " + position + " set.");
        User user = mDataSet.get(position);
        // Every bind starts a new load into the picture view. Picasso replaces any earlier request
        // for that view, so a recycled row does not end up with a previous user's picture, and the
        // default drawable shows while loading and on error.
        Picasso.with(context).load(Utils.getPicPath(user.getPicUrl(), user.getUserType())).centerInside().fit().error(R.drawable.profile_default).placeholder(R.drawable.profile_default).transform(new CircleTransform()).into(viewHolder.getUserPic());
        viewHolder.getUserNameTextView().setText(user.getName());
        // The secondary line of the row shows the user's city.
        viewHolder.getUserInfoTextView().setText(user.getCity());

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final AppCompatTextView userNameTextView;
        private final ImageView userPic;
        private final AppCompatTextView userInfoTextView;

        public ViewHolder(View v) {
            super(v);
            // Define click listener for the ViewHolder's View.
            view = v;

            userNameTextView = (AppCompatTextView) v.findViewById(R.id.user_item_user_name);
            userPic = (ImageView) v.findViewById(R.id.user_item_user_pic);
            userInfoTextView = (AppCompatTextView) v.findViewById(R.id.user_item_user_more);

            // The handler sits on the whole row rather than on the picture or name alone, so a tap
            // anywhere on the row is reported. getLayoutPosition is read at tap time because the
            // holder is rebound to other positions.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profileItemClickListener != null) {
                        profileItemClickListener.onProfileItemClick(userPic, userNameTextView, getLayoutPosition());
                    }

                }
            });

        }

        public AppCompatTextView getUserNameTextView() {
            return userNameTextView;
        }

        public AppCompatTextView getUserInfoTextView() {
            return userInfoTextView;
        }

        public View getView() {
            return view;
        }

        public ImageView getUserPic() {
            return userPic;
        }
    }
}
