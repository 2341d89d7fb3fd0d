// Stand-in for the PlayHaven full-screen ad placement: an activity that closes at once.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FullScreen extends Activity {

    public static Intent createIntent(Context context, String placement) {
        return new Intent(context, FullScreen.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
