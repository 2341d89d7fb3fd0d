// Stand-in for the Facebook SDK's LoginResult: what a successful Facebook sign-in hands back (none happens here).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
