// Stand-in for Facebook Login (a sign-in service, not served here): the token of the signed-in account.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
