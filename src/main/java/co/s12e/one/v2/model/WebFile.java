/*
 * Describes a media file by source path or URL, an optional thumbnail and name, a FILE_TYPE
 * derived from the source's extension, and an integer origin. Instances can be sent as a Parcel or
 * stored as JSON. Both forms carry a version, and fromJson accepts only DATA_VERSION. The static
 * factories build instances from a source and derive the type; one of them returns a SearchResult
 * with dimensions instead.
 */
package co.s12e.one.v2.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.s12e.one.v2.util.ObjectEquality;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFile implements Parcelable {
    private static final int DATA_VERSION = 1;

    /**
     * origin is a plain int, and nothing in this class restricts it to these values.
     */
    public static final int IMAGE_TYPE_UNKNOWN = 9;
    public static final int IMAGE_TYPE_WEB = 10;
    public static final int IMAGE_TYPE_ALBUM = 11;
    public static final int IMAGE_TYPE_CAMERA = 12;

    /**
     * Raw Creator type. The Parcel constructor must read fields in exactly the order writeToParcel
     * writes them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public WebFile createFromParcel(Parcel source) {
            return new WebFile(source);
        }

        @Override
        public WebFile[] newArray(int size) {
            return new WebFile[size];
        }
    };

    public WebFile() {
        version = DATA_VERSION;
    }

    /**
     * Field-by-field copy. String and enum values are immutable, so the copy does not change when
     * the original is later modified through setters.
     */
    public WebFile(WebFile webFile) {
        version = webFile.version;
        name = webFile.name;
        source = webFile.source;
        thumbnail = webFile.thumbnail;
        type = webFile.type;
        origin = webFile.origin;
    }

    public static WebFile createWebFileFromSource(String source){
        WebFile webFile = new WebFile();
        webFile.source = source;
        webFile.type = FILE_TYPE.getType(source);
        return webFile;
    }

    public static WebFile createWebFileFromSourceAndThumbnail(String source, String thumbnail){
        WebFile webFile = new WebFile();
        webFile.source = source;
        webFile.thumbnail = thumbnail;
        webFile.type = FILE_TYPE.getType(source);
        return webFile;
    }

    /**
     * Shares its name with the two-argument factory but returns a SearchResult built from source,
     * thumbnail, the derived type and the given width and height.
     */
    public static SearchResult createWebFileFromSourceAndThumbnail(String source, String thumbnail, int width, int height){
        return new SearchResult(source, thumbnail, FILE_TYPE.getType(source), width, height);
    }

    public WebFile(Parcel source) {
        version = source.readInt();
        name = source.readString();
        this.source = source.readString();
        thumbnail = source.readString();
        // The type is not in the Parcel and is recomputed from the source here, so a type set
        // through setType is lost after parceling.
        type = FILE_TYPE.getType(this.source);
        origin = source.readInt();
    }

    public enum FILE_TYPE {
        MP3(".mp3"),
        THREE_GP(".3gp"),
        AAC(".aac"),
        JPG(".jpg"),
        JPEG(".jpeg"),
        PNG(".png"),
        GIF(".gif"),
        WEBP(".webp"),
        MP4(".mp4"),
        UNKNOWN(".unknown");

        private final String value;

        FILE_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches by case-insensitive suffix in declaration order. "Photo.JPEG" lowercases to
         * "photo.jpeg" and returns JPEG, while a URL with a query such as "a.png?x=1" returns
         * UNKNOWN.
         */
        public static FILE_TYPE getType(String s) {
            if (s == null) {
                return UNKNOWN;
            }

            s = s.toLowerCase();
            if (s.endsWith(MP3.getValue())) {
                return MP3;
            }
            if (s.endsWith(THREE_GP.getValue())) {
                return THREE_GP;
            }
            if (s.endsWith(AAC.getValue())) {
                return AAC;
            }
            if (s.endsWith(JPG.getValue())) {
                return JPG;
            }
            if (s.endsWith(JPEG.getValue())) {
                return JPEG;
            }
            if (s.endsWith(PNG.getValue())) {
                return PNG;
            }
            if (s.endsWith(GIF.getValue())) {
                return GIF;
            }
            if (s.endsWith(WEBP.getValue())) {
                return WEBP;
            }
            if (s.endsWith(MP4.getValue())) {
                return MP4;
            }

            return UNKNOWN;
        }
    }

    private int version;
    private String name;
    private String source;
    private String thumbnail;
    private FILE_TYPE type;
    private int origin;

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(FILE_TYPE type) { this.type = type;}

    public void setOrigin(int origin) { this.origin = origin; }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * A null or empty thumbnail falls back to the source.
     */
    public String getThumbnailOrSource() {
        return TextUtils.isEmpty(this.thumbnail) ? source : thumbnail;
    }

    public FILE_TYPE getType() {
        return type;
    }

    public int getOrigin() { return origin; }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        final WebFile other = (WebFile)obj;
        // Two files are equal only when all six fields match, including version and origin.
        return !(version != other.version
            || !ObjectEquality.areEqual(name, other.name)
            || !ObjectEquality.areEqual(source, other.source)
            || !ObjectEquality.areEqual(thumbnail, other.thumbnail)
            || type != other.type
            || origin != other.origin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeString(name);
        dest.writeString(source);
        dest.writeString(thumbnail);
        dest.writeInt(origin);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("version", version);
        json.put("name", name);
        json.put("source", source);
        json.put("thumbnail", thumbnail);
        // A null type is derived from the source on output. The value stored is the extension
        // string, e.g. ".png", not the enum name.
        json.put("type", (type != null ? type : FILE_TYPE.getType(source)).getValue());
        json.put("origin", origin);
        return json;
    }

    public static WebFile fromJson(JSONObject json) throws JSONException {
        int version = json.getInt("version");
        // Any version other than DATA_VERSION, currently 1, throws Error rather than
        // JSONException.
        if (version != DATA_VERSION) {
            throw new Error("version migration is required! current version is " + version);
        }

        WebFile webFile = new WebFile();
        webFile.version = version;
        // put drops keys whose value is null, and optString reads a missing key as "", so a null
        // name or thumbnail comes back as "" after a round trip.
        webFile.name = json.optString("name");
        webFile.source = json.getString("source");
        webFile.thumbnail = json.optString("thumbnail");
        // The stored extension string, e.g. ".mp4", ends with itself and so maps back to its own
        // constant, and ".unknown" maps to UNKNOWN.
        webFile.type = FILE_TYPE.getType(json.getString("type"));
        webFile.origin = json.getInt("origin");
        return webFile;
    }
}
