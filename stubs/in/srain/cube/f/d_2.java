// Stand-in for Cube SDK's display helper under its obfuscated name in.srain.cube.f.d_2 (not served).
package in.srain.cube.f;

import android.content.res.Resources;

public class d_2 {
    /** Screen width in pixels. */
    public static int a = Resources.getSystem().getDisplayMetrics().widthPixels;

    /** Screen height in pixels. */
    public static int b = Resources.getSystem().getDisplayMetrics().heightPixels;

    /** Screen density. */
    public static float c = Resources.getSystem().getDisplayMetrics().density;

    /** Density-independent pixels to pixels. */
    public static int a(int dp) {
        return (int) (dp * c + 0.5f);
    }
}
