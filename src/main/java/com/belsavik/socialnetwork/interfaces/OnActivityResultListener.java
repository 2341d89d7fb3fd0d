/*
 * Callback for forwarding an activity result's request code, result code and data.
 */
package com.belsavik.socialnetwork.interfaces;

import android.content.Intent;

public interface OnActivityResultListener{
    void onResult(int requestCode, int resultCode, Intent data);
}
