/*
 * Turns a laid-out view into files and text for inspection. capture draws the view at its current
 * size into a bitmap and writes a PNG to a directory that a system property can change. dump walks
 * the view tree depth first and writes one line per view, indented two spaces per level. Both read
 * geometry from layout, so the view must already be measured and laid out; otherwise width and
 * height are zero, which createBitmap rejects.
 */
package co.s12e.one;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Helpers shared by the test and the launcher: PNG of a view, text dump of a view tree. */
public final class Screenshots {
    private Screenshots() {
    }

    /** Draws {@code view} (software Canvas) into an ARGB_8888 bitmap and writes it as PNG. */
    public static File capture(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The screenshot.dir system property overrides the default target/screenshots, a path
        // relative to the working directory. The result of mkdirs is not checked, so a directory
        // that cannot be made shows up as the FileOutputStream failure below.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // A file with the same name is overwritten, so reusing a name keeps only the last capture.
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect. A false return becomes an
            // IOException so that a failed encode is never reported as a written file.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Bitmap.compress returned false");
            }
        }
        return file;
    }

    /** One line per view: indentation, class, id name, bounds, visibility, text. */
    public static String dump(View view) {
        StringBuilder sb = new StringBuilder();
        dump(view, 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws a RuntimeException for ids that are not in the
                // resources, such as generated ones; the raw id is then printed in hex.
                sb.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        int[] loc = new int[2];
        // The position is relative to the window, not the parent, so views at different depths can
        // be compared directly. For example, a view at (16, 80) sized 328 by 48 prints as [16,80
        // 328x48].
        v.getLocationInWindow(loc);
        sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) {
            sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        // Empty texts are left out, so blank fields add nothing to the line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }
}
