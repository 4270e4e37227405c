package co.s12e.one.v2.images;

/**
 * Builds the request the ImageLoader shows in a view: where the picture comes from (a URL, a file
 * path or a content/resource URI), the scale to decode it at, and an optional target size.
 */
public class ImageRequestBuilder {
    private static final ImageRequestBuilder FACTORY = new ImageRequestBuilder();

    private String source;
    private float scale = 1.0f;
    private boolean resize;
    private int width;
    private int height;

    public static ImageRequestBuilder newBuilder() {
        return new ImageRequestBuilder();
    }

    /** The shared factory; newRequest() starts a builder. */
    public static ImageRequestBuilder getInstance() {
        return FACTORY;
    }

    public ImageRequestBuilder newRequest() {
        return new ImageRequestBuilder();
    }

    public ImageRequestBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public ImageRequestBuilder setUrl(String url) {
        return setSource(url);
    }

    public ImageRequestBuilder url(String url) {
        return setSource(url);
    }

    /** Decodes at this fraction of the picture's size (0 < scale <= 1). */
    public ImageRequestBuilder setScale(float scale) {
        this.scale = scale > 0 && scale <= 1 ? scale : 1.0f;
        return this;
    }

    /** Lets the loader shrink the picture to the view's size. */
    public ImageRequestBuilder enableResize() {
        this.resize = true;
        return this;
    }

    /** Shrinks the picture to fit width x height pixels. */
    public ImageRequestBuilder resize(int width, int height) {
        this.resize = true;
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(source, scale, resize, width, height);
    }

    /** What to load and how; read by the ImageLoader. */
    public static class ImageRequest {
        private final String source;
        private final float scale;
        private final boolean resize;
        private final int width;
        private final int height;

        ImageRequest(String source, float scale, boolean resize, int width, int height) {
            this.source = source;
            this.scale = scale;
            this.resize = resize;
            this.width = width;
            this.height = height;
        }

        /** A URL, a file path or a URI; null or empty when there is nothing to show. */
        public String getSource() {
            return source;
        }

        public float getScale() {
            return scale;
        }

        public boolean isResizeEnabled() {
            return resize;
        }

        /** The target width in pixels, 0 for the view's own. */
        public int getWidth() {
            return width;
        }

        /** The target height in pixels, 0 for the view's own. */
        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "ImageRequest{" + source + ", scale=" + scale + (resize ? ", resize " + width + "x" + height : "") + "}";
        }
    }
}
