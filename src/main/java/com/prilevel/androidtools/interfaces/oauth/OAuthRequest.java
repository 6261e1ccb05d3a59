package com.prilevel.androidtools.interfaces.oauth;

import java.util.Map;

import okhttp3.Headers;

/**
 * A token request for OAuthHelper. The request also implements OAuthAuthorize (password grant)
 * or OAuthToken (refresh); anything else sends nothing. Parameters and headers may be null.
 */
public interface OAuthRequest {
    String getClientId();

    String getClientSecret();

    /**
     * The token endpoint.
     */
    String getUrl();

    String getScope();

    String getGrantType();

    /**
     * Extra form fields sent with the token request.
     */
    Map<String, String> getParameters();

    Headers getHeaders();
}
