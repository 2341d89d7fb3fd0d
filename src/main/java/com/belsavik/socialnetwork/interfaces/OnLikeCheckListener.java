/*
 * Reports a like toggle with the button, its new checked state and item position.
 */
package com.belsavik.socialnetwork.interfaces;

import android.widget.CompoundButton;

public interface OnLikeCheckListener{
    void onLikeClicked(CompoundButton likeButton, boolean isChecked, int position);
}
