package com.prilevel.androidtools.interfaces;

/**
 * Implemented by an enum naming an app's fragments. toString() is the fragment's tag and
 * back-stack name, and ordinal() is what ControllerActivity saves as the current fragment.
 */
public interface FRAGMENT {
    int ordinal();
}
