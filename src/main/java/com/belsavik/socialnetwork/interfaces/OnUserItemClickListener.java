/*
 * Click callback for a user item, with the clicked view and list position.
 */
package com.belsavik.socialnetwork.interfaces;

import android.view.View;

public interface OnUserItemClickListener {
    void onUserItemClick(View view, int position);
}
