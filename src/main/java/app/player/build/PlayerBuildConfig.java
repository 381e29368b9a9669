/*
 * Build constants fixed at compile time: debug off, release build type, and the library package
 * name.
 */
package app.player.build;

public final class PlayerBuildConfig
{
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.google.android.exoplayer2.common";
    public static final String BUILD_TYPE = "release";
}
