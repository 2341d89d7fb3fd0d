// Stand-in for the Facebook SDK's AccessToken: the token of a Facebook sign-in (none is ever made here).
package com.facebook;

public class AccessToken {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
