/*
 * Data holder for an image search response: an estimated match count and a list of content and
 * thumbnail URLs.
 */
package co.s12e.one.v2.model;

import java.util.List;

public class BingImageSearchResult
{
    public int totalEstimatedMatches;
    public List<Value> value;

    public class Value{
        public String contentUrl;
        public String thumbnailUrl;
    }
}
