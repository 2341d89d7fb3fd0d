/*
 * Click callback for sharing an item, with the clicked view and list position.
 */
package com.belsavik.socialnetwork.interfaces;

import android.view.View;

public interface OnShareClickListener {
    void onShareClick(View view, int position);
}
