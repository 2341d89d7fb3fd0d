/*
 * Click callback for a post's image, with the clicked view and list position.
 */
package com.belsavik.socialnetwork.interfaces;

import android.view.View;

public interface OnPostImageClickListener {
    void onPostImageClick(View view, int position);
}
