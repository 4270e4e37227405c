package co.s12e.one.image;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pixel size of a picture as its URL tells it: the "w" and "h" query parameters, or a
 * "<width>x<height>" part of the file name.
 */
public class ImageSize {
    private static final Pattern IN_NAME = Pattern.compile("(\\d+)x(\\d+)");

    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Null when the URL tells no size.
     */
    public static ImageSize parse(String url) {
        if (url == null) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            String w = uri.getQueryParameter("w");
            String h = uri.getQueryParameter("h");
            if (w != null && h != null) {
                return new ImageSize(Integer.parseInt(w), Integer.parseInt(h));
            }
            String name = uri.getLastPathSegment();
            Matcher matcher = IN_NAME.matcher(name != null ? name : url);
            if (matcher.find()) {
                return new ImageSize(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
            }
        } catch (RuntimeException e) {
            // not a URL or not numbers: no size
        }
        return null;
    }
}
