// Host stand-in: Robolectric 4.18.1's wallpaper shadow names this class, which SDK 35 lacks; with it on
// the test classpath WallpaperManager runs under Robolectric. Nothing uses its members.
package android.app.wallpaper;

public final class WallpaperDescription {
}
