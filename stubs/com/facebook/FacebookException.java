// Stand-in for Facebook Login (a sign-in service, not served here): a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
