/*
 * Profile click with the row view, a name view and position; UsersFragment passes both views to
 * ProfileActivity.start.
 */
package com.belsavik.socialnetwork.interfaces;

import android.view.View;

public interface OnProfileItemClickListener {
    void onProfileItemClick(View view, View name, int position);
}
