/*
 * Plays one voice message at a time through MediaPlayer, and downloads remote files into a cache
 * dir named from the URL's hash. The player field holds the current MediaPlayer: play replaces it,
 * and each callback checks it still owns that field, so callbacks from an earlier player do
 * nothing. stop releases the player, clears the field and tells the listener. Finishing, errors
 * and failed setup all end through stop.
 */
package co.s12e.one.utils;

import android.media.MediaPlayer;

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

    /** Told when a playback really starts and when it ends (finished, stopped or failed). */
    public interface Listener {
        void onStart();

        void onStop();
    }

    private final Listener listener;
    private MediaPlayer player;

    public VoicePlayer(Listener listener) {
        this.listener = listener;
    }

    /**
     * Plays the voice file at the path or URL (its cached copy when preloaded), stopping any
     * playback first.
     */
    public void play(String source) {
        // Runs even for an empty source, so play(null) still ends the current playback and the
        // listener hears onStop.
        stop();
        if (source == null || source.isEmpty()) {
            return;
        }
        // A URL is swapped for its cached file only if one exists. preload writes to a .part file
        // and renames it at the end, so an existing cache file is complete.
        if (source.startsWith("http")) {
            File cached = getCacheFile(source);
            if (cached.exists()) {
                source = cached.getPath();
            }
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player that stop or a later play has replaced is ignored, and onStart fires
                // only once preparation succeeds.
                if (player == mediaPlayer) {
                    mp.start();
                    listener.onStart();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (player == mediaPlayer) {
                    stop();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.getInstance().warn(TAG, "playback error %d/%d", what, extra);
                if (player == mediaPlayer) {
                    stop();
                }
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.getInstance().warn(TAG, "cannot play %s: %s", source, e.getMessage());
            stop();
        }
    }

    /** Ends the playback, if any; the listener hears onStop. */
    public void stop() {
        MediaPlayer mediaPlayer = player;
        if (mediaPlayer == null) {
            return;
        }
        // The field is cleared before release and onStop, so a stop called from the listener's
        // onStop returns early.
        player = null;
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            Logger.getInstance().warn(TAG, "release failed: %s", e.getMessage());
        }
        listener.onStop();
    }

    public boolean isPlaying() {
        return player != null;
    }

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
                    // The partial file is deleted, so the cache file never exists and a later
                    // preload tries again.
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
        // The name depends only on the URL's hashCode, so play and preload find the same file for
        // the same URL.
        return new File(dir, Integer.toHexString(url.hashCode()));
    }
}
