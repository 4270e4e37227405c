/*
 * Routes the player's prepared, completion and error callbacks to one VideoStatusListener. It
 * exposes two public flags: loaded is set when play() hands over a path, and prepared is set when
 * the player reports ready. Events that happen before a listener is set are not replayed.
 */
package co.s12e.one.v2.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * Plays a local video file. play() loads it; the listener hears when it can start.
 */
public class VideoPlayerView extends VideoView {
    public boolean loaded;
    public boolean prepared;
    private VideoStatusListener listener;

    public VideoPlayerView(Context context) {
        super(context);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set even without a listener, so callers can poll it. When a listener exists,
                // onPrepared and then onLoaded fire together, in that order.
                prepared = true;
                if (listener != null) {
                    listener.onPrepared();
                    listener.onLoaded();
                }
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError();
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not go on to the completion listener.
                return true;
            }
        });
    }

    public void setVideoStatusListener(VideoStatusListener listener) {
        this.listener = listener;
    }

    public void play(String path) {
        // Neither flag is ever reset: both stay true across later play() calls and stop().
        loaded = true;
        setVideoPath(path);
    }

    public void stop() {
        // Only pauses, so the path and player stay loaded and start() can resume.
        pause();
    }

    public interface VideoStatusListener {
        void onError();

        void onPrepared();

        void onCompletion();

        void onLoaded();
    }
}
