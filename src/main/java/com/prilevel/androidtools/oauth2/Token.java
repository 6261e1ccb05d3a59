package com.prilevel.androidtools.oauth2;

/**
 * An OAuth 2 token pair. expiresAt is in epoch milliseconds; 0 means the server gave no lifetime,
 * and such a token never counts as expired.
 */
public class Token {
    private final String _accessToken;
    private final String _refreshToken;
    private final long _expiresAt;

    public Token(String accessToken, String refreshToken, long expiresAt) {
        _accessToken = accessToken;
        _refreshToken = refreshToken;
        _expiresAt = expiresAt;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    /**
     * May be null: the server need not issue one.
     */
    public String getRefreshToken() {
        return _refreshToken;
    }

    public long getExpiresAt() {
        return _expiresAt;
    }

    public boolean isExpired() {
        return _expiresAt > 0 && System.currentTimeMillis() >= _expiresAt;
    }
}
