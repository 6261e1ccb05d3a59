/*
 * Stand-in for the Facebook SDK's LoginResult (not to be had here): the value of a successful
 * sign-in. It carries nothing, since the app reads the sign-in through
 * AccessToken.getCurrentAccessToken().
 */
package com.facebook.login;

public class LoginResult {
}
