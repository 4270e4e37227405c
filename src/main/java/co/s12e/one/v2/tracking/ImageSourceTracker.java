package co.s12e.one.v2.tracking;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers where a picked web image came from: its source URL by its thumbnail URL (and the
 * other way round), for the last pictures picked, so the sender can report the original.
 */
public final class ImageSourceTracker {
    private static final int MAX = 100;

    private static final Map<String, String> sources = Collections.synchronizedMap(new LinkedHashMap<String, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX;
        }
    });

    private ImageSourceTracker() {
    }

    public static void record(String source, String thumbnail) {
        if (source == null) {
            return;
        }
        sources.put(source, source);
        if (thumbnail != null) {
            sources.put(thumbnail, source);
        }
    }

    /** The source recorded for a source or thumbnail URL, or null. */
    public static String getSource(String url) {
        return url == null ? null : sources.get(url);
    }
}
