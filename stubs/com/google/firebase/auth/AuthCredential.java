// Stand-in for Firebase Authentication (not served): a sign-in provider's token for an account.
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
