/*
 * Holds a news search response as a list of items, each with a name, url, description and optional
 * image thumbnail. The index accessors return an empty string when the list or any object along
 * the path is null, so callers can bind text without their own null checks. The index must be
 * within the list size, because List.get throws IndexOutOfBoundsException otherwise.
 */
package co.s12e.one.v2.model;

import java.util.List;

public class BingNewsSearchResult {
    private String _type;
    private List<ValueBean> value;


    /**
     * Returns "" for a null list or a null item, but a present item with a null name returns null.
     */
    public String getTitle(int index){
        if(value == null){
            return "";
        }
        if(value.get(index) == null){
            return "";
        }
        return value.get(index).getName();
    }
    public String getLinkUrl(int index){
        if(value == null){
            return "";
        }
        if(value.get(index) == null){
            return "";
        }
        return value.get(index).getUrl();
    }
    /**
     * Walks item, image and thumbnail in turn and stops with "" at the first null; for example, an
     * item without an image gives "".
     */
    public String getThumbUrl(int index){
        if(value == null){
            return "";
        }
        if(value.get(index) == null){
            return "";
        }
        if(value.get(index).getImage() == null){
            return "";
        }
        if(value.get(index).getImage().getThumbnail() == null){
            return "";
        }
        return value.get(index).getImage().getThumbnail().getContentUrl();
    }

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {
        private String name;
        private String url;
        private String description;
        private ImageBean image;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }

        public ImageBean getImage() {
            return image;
        }

        public static class ImageBean {
            private ThumbnailBean thumbnail;

            public ThumbnailBean getThumbnail() {
                return thumbnail;
            }

            public static class ThumbnailBean {
                private String contentUrl;

                public String getContentUrl() {
                    return contentUrl;
                }
            }
        }
    }
}
