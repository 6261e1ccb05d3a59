/*
 * Empty class with no fields or methods; it holds nothing.
 */
package com.cyrano.android;

public class HTMLData {
}
