// Stand-in for the PlayHaven ad SDK set-up: there is no ad service, so configuring does nothing.
package com.playhaven.android;

import android.content.Context;

public final class PlayHaven {

    private PlayHaven() {
    }

    public static void configure(Context context, String token, String secret, String projectId)
            throws PlayHavenException {
    }
}
