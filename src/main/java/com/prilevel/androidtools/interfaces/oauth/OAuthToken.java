package com.prilevel.androidtools.interfaces.oauth;

import com.prilevel.androidtools.oauth2.Token;

/**
 * A request that carries a token: an HttpRequest sent with its access token as a bearer, or an
 * OAuthRequest that refreshes it with its refresh token.
 */
public interface OAuthToken {
    Token getToken();
}
