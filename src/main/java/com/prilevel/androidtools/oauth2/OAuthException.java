package com.prilevel.androidtools.oauth2;

/**
 * A failed authorization: a token request the server refused, or a 401 on a token-bearing request.
 */
public class OAuthException extends Exception {
    public OAuthException(Throwable cause) {
        super(cause);
    }

    public OAuthException(String message) {
        super(message);
    }
}
