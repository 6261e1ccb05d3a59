/*
 * Holds three integer error codes; zero means no error.
 */
package com.cyrano;

public class ErrorCodes {
    public static final int NO_ERROR = 0;
    public static final int UNKNOWN = -1;
    public static final int SERVER = 1;
}
