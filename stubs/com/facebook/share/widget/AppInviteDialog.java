// Stand-in for the Facebook SDK's AppInviteDialog: Facebook invites are not available here, so it can never show.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private FacebookCallback<Result> callback;

    public static final class Result {
    }

    public AppInviteDialog(Fragment fragment) {
    }

    /**
     * Always false here, while the SDK's canShow checks whether the device can show an invite.
     */
    public static boolean canShow() {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(Fragment fragment, AppInviteContent content) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook invites are not available here"));
        }
    }
}
