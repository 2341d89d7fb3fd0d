/*
 * Item click callback giving the clicked view and its list position.
 */
package com.belsavik.socialnetwork.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
