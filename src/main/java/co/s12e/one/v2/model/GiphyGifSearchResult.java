/*
 * Plain holder for a GIF search response: each result carries two renditions, downsized and
 * fixed_width_downsampled, and each rendition keeps url, size, dimensions and webp data as
 * strings.
 */
package co.s12e.one.v2.model;

import java.util.ArrayList;

public class GiphyGifSearchResult {
    public ArrayList<Result> data;

    public class Result {
        public Images images;

        public class Images {
            public Image downsized;
            public Image fixed_width_downsampled;

            public class Image {
                public String url;
                public String width;
                public String height;
                public String size;
                public String webp;
                public String webp_size;
            }
        }
    }
}
