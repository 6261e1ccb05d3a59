/*
 * Stand-in for the Dropbox SDK's DropboxException (not to be had here): DropboxAPI.putFile could
 * not store the file.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(Throwable cause) {
        super(cause);
    }
}
