package co.s12e.one.utils;

import co.s12e.one.App;
import co.s12e.one.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Voice messages.
 */
public class VoicePlayer {
    private static final String TAG = "VoicePlayer";

    /**
     * Downloads the voice file at the URL into the cache dir on a background thread, so it plays
     * at once later. A file already there is kept.
     */
    public static void preload(final String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        final File file = getCacheFile(url);
        if (file.exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".part");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Logger.getInstance().warn(TAG, "preload %s failed: %s", url, e.getMessage());
                    part.delete();
                    return;
                }
                part.renameTo(file);
            }
        }, "voice-preload").start();
    }

    /**
     * Where the voice file of the URL is cached.
     */
    private static File getCacheFile(String url) {
        File dir = new File(App.getContext().getCacheDir(), "voice");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()));
    }
}
