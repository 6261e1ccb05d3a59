package com.prilevel.androidtools.interfaces.oauth;

/**
 * A token request carrying the resource owner's credentials (password grant).
 */
public interface OAuthAuthorize {
    String getUsername();

    String getPassword();
}
