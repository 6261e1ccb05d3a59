/*
 * Stand-in for the Dropbox SDK's AppKeyPair (not to be had here): the app's key and secret,
 * which the sign-in stand-in (AndroidAuthSession) does not need, so they are not kept.
 */
package com.dropbox.client2.session;

public class AppKeyPair {
    public AppKeyPair(String key, String secret) {
    }
}
