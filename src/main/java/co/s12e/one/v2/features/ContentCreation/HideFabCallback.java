package co.s12e.one.v2.features.ContentCreation;

import co.s12e.one.v2.model.WebFile;

/**
 * Events of the content editors about the floating picker.
 */
public class HideFabCallback {

    /** A picture was added from outside the picker (e.g. a camera shot); the picker marks it. */
    public static class HideFabEvent {
        private final WebFile picture;

        public HideFabEvent(WebFile picture) {
            this.picture = picture;
        }

        public WebFile getPicture() {
            return picture;
        }
    }
}
