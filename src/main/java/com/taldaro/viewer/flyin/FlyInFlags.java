/*
 * Holds shared int constants for fly-in flags, states and colors, plus one mutable static
 * animation flag that any caller can read or set.
 */
package com.taldaro.viewer.flyin;

public class FlyInFlags {

    // flags
    public static final int FLAG_SHOW = 0x100;

    public static final int PADDING = 16;

    // states
    public static final int STATE_NONE = 0x0;
    public static final int STATE_ACTIVE = 0x1;
    public static final int COLOR_MASK = 0x11111110;

    public static final int COLOR_BASE = 0x11111101;
    public static final int COLOR_DARK = 0x11111011;

    public static boolean sAnimating;
}
