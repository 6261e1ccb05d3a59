package com.prilevel.androidtools.constants;

/**
 * The library's own values of its enum interfaces.
 */
public final class EnumConstants {
    /**
     * Named by the way the new fragment moves in; FragmentController maps each to its animations.
     */
    public enum ANIMATION_TYPE implements com.prilevel.androidtools.interfaces.ANIMATION_TYPE {
        RIGHT_TO_LEFT, LEFT_TO_RIGHT, TOP_TO_BOTTOM
    }
}
