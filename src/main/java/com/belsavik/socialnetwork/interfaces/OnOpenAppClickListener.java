/*
 * Click callback for opening an app, with the clicked view and list position.
 */
package com.belsavik.socialnetwork.interfaces;

import android.view.View;

public interface OnOpenAppClickListener {
    void onOpenAppClick(View view, int position);
}
