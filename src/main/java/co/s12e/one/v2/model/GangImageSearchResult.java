/*
 * Plain holder for an image search response: data holds images, which holds a total count and a
 * list of source and thumbnail pairs.
 */
package co.s12e.one.v2.model;

import java.util.ArrayList;

public class GangImageSearchResult {
    public Data data;

    public class Data {
        public Images images;

        public class Images {
            public ArrayList<Image> data;
            public int total;

            public class Image {
                public String source;
                public String thumbnail;
            }
        }
    }
}
