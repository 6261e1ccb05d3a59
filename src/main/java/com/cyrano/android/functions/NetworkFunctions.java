/*
 * Declares a class with no fields or methods, so there is nothing to call.
 */
package com.cyrano.android.functions;

public class NetworkFunctions {
}
