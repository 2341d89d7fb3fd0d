// Stand-in for the PlayHaven "app opened" request: nothing is sent.
package com.playhaven.android.req;

import android.content.Context;

public class OpenRequest {

    public void send(Context context) {
    }
}
