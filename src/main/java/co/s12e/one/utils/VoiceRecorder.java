package co.s12e.one.utils;

import android.media.MediaRecorder;

import co.s12e.one.App;
import co.s12e.one.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Records a voice message from the microphone into a file of the cache dir (AAC in MPEG-4).
 */
public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";

    private MediaRecorder recorder;
    private File file;
    private long startedAt;

    /**
     * Starts a new recording, dropping one still running.
     */
    public void start() {
        cancel();
        File dir = new File(App.getContext().getCacheDir(), "voice_out");
        dir.mkdirs();
        file = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        startedAt = System.currentTimeMillis();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Logger.getInstance().warn(TAG, "cannot record: %s", e.getMessage());
            release();
            file = null;
        }
    }

    /**
     * Ends the recording and describes it: "file" (its path), "duration" (ms) and "size" (bytes).
     * Null when nothing was recorded.
     */
    public JSONObject stop() {
        if (recorder == null || file == null) {
            return null;
        }
        long duration = System.currentTimeMillis() - startedAt;
        try {
            recorder.stop();
        } catch (Exception e) {
            Logger.getInstance().warn(TAG, "stop failed: %s", e.getMessage());
            release();
            file.delete();
            file = null;
            return null;
        }
        release();
        JSONObject result = new JSONObject();
        try {
            result.put("file", file.getPath());
            result.put("duration", duration);
            result.put("size", file.length());
        } catch (JSONException e) {
            return null;
        }
        file = null;
        return result;
    }

    /**
     * Ends the recording, if any, and deletes its file.
     */
    public void cancel() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                // stopped before any data was recorded
            }
            release();
        }
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
