package co.s12e.one.v2.feed.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import co.s12e.one.R;
import co.s12e.one.logging.Logger;
import co.s12e.one.v2.images.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads a picture (web address, file path, file:// or content:// uri) into an ImageView: decoded
 * on a background thread, shown on the main thread, kept in a small memory cache. A view asked
 * for another picture before the first arrives shows only the last one. Avatars without a picture
 * get a plain colour chosen by the name.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final ExecutorService WORKER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getRowBytes() * value.getHeight());
        }
    };
    private static final int[] PLACEHOLDER_COLORS = {
            0xFF5C6BC0, 0xFF26A69A, 0xFFFFA726, 0xFFEF5350, 0xFF8D6E63, 0xFF42A5F5
    };

    private ImageLoader() {
    }

    /** Shows the picture at source (any form load accepts). */
    public static void load(ImageView view, String source) {
        load(view, source, null);
    }

    /** Shows the picture a request names, decoded at its scale or shrunk to its size. */
    public static void load(ImageView view, ImageRequestBuilder.ImageRequest request) {
        if (request == null) {
            load(view, (String) null, null);
            return;
        }
        int sampleSize = 1;
        if (request.getScale() > 0 && request.getScale() < 1) {
            sampleSize = Math.max(1, Math.round(1 / request.getScale()));
        }
        int width = request.isResizeEnabled() ? request.getWidth() : 0;
        int height = request.isResizeEnabled() ? request.getHeight() : 0;
        load(view, request.getSource(), null, sampleSize, width, height);
    }

    /** Shows the picture at source; while it loads, or without one, a colour chosen by name. */
    public static void load(ImageView view, String source, String name) {
        load(view, source, name, 1, 0, 0);
    }

    private static void load(final ImageView view, final String source, String name,
                             final int sampleSize, final int width, final int height) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.image_loader_source, source);
        if (TextUtils.isEmpty(source)) {
            view.setImageDrawable(placeholder(name));
            return;
        }
        final String key = source + "#" + sampleSize + "#" + width + "x" + height;
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(placeholder(name));
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(source, sampleSize, width, height);
                if (bitmap == null) {
                    return;
                }
                CACHE.put(key, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // the view may have been given another picture meanwhile
                        if (TextUtils.equals(source, (String) view.getTag(R.id.image_loader_source))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public static void loadAvatar(ImageView view, String url) {
        load(view, url, null);
    }

    public static void loadAvatar(ImageView view, String url, String name) {
        load(view, url, name);
    }

    private static ColorDrawable placeholder(String name) {
        if (TextUtils.isEmpty(name)) {
            return new ColorDrawable(Color.LTGRAY);
        }
        return new ColorDrawable(PLACEHOLDER_COLORS[Math.abs(name.hashCode() % PLACEHOLDER_COLORS.length)]);
    }

    /**
     * Reads and decodes a picture, at 1/sampleSize of its size or, with a target width and
     * height, at the largest power-of-two reduction that still covers them; null when it can't be
     * had. Runs on the worker.
     */
    static Bitmap decode(String source, int sampleSize, int width, int height) {
        byte[] bytes = read(source);
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static byte[] read(String source) {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                in = connection.getInputStream();
            } else if (source.startsWith("content://") || source.startsWith("android.resource://")) {
                in = co.s12e.one.App.getContext().getContentResolver().openInputStream(Uri.parse(source));
            } else {
                String path = source.startsWith("file://") ? Uri.parse(source).getPath() : source;
                in = new FileInputStream(path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Logger.getInstance().warn(TAG, "can't load %s: %s", source, e.getMessage());
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
