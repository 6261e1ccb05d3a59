package com.prilevel.androidtools.interfaces;

/**
 * Implemented by an enum. FragmentController picks the animations by name(), so an app's own
 * enum with a constant named like one in EnumConstants.ANIMATION_TYPE gets the same animations.
 */
public interface ANIMATION_TYPE {
    String name();
}
