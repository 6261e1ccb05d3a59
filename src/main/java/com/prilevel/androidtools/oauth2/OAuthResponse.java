package com.prilevel.androidtools.oauth2;

/**
 * The outcome of a token request: a token, or the OAuthException that tells why there is none.
 */
public class OAuthResponse {
    private Token _token;
    private OAuthException _oauthException;

    public OAuthResponse(Token token) {
        _token = token;
    }

    /**
     * Any other exception is wrapped in an OAuthException.
     */
    public OAuthResponse(Exception exception) {
        _oauthException = (exception instanceof OAuthException) ? (OAuthException) exception : new OAuthException(exception);
    }

    public boolean isSuccessful() {
        return _oauthException == null;
    }

    public OAuthException getOAuthException() {
        return _oauthException;
    }

    /**
     * Null when the request failed.
     */
    public Token getToken() {
        return _token;
    }
}
