/*
 * Stand-in for the Facebook SDK's FacebookException (not to be had here): the error that the
 * login stand-in hands to FacebookCallback.onError.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
