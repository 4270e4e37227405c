package android.app.wallpaper;

/**
 * Test class path only: Robolectric's SDK 35 WallpaperManager refers to this SDK 36 class in its
 * static set-up, and fails without it (OutAppPollActivity sets the wallpaper as its background).
 */
public final class WallpaperDescription {
}
