/*
 * Holds a post being composed: shared settings (privacy, expiration, comments, recipients, share
 * channels, source) plus one payload object chosen by type, where TEXT and IMAGE both use
 * imageData. A draft is started by one of the initialize overloads, either as an empty payload for
 * a type or filled from an existing Content. It is persisted through toJson/fromJson or
 * toString/fromString, and sent through getContentBody, which builds a different JSON body. Both
 * toJson and getContentBody read only the payload matching type, so that payload must be non-null
 * before either is called.
 */
package co.s12e.one.v2.model;

import android.text.TextUtils;

import co.s12e.one.v2.util.JsonLists;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentDraft {

    private static final int DATA_VERSION = 1;

    /**
     * Written under "version" and required by fromJson, whose getInt throws JSONException when the
     * key is absent.
     */
    public int version;
    public String contentId;
    public String contextId;
    /**
     * UNKNOWN matches no case in toJson or fromJson, so such a draft round-trips with only its
     * shared fields.
     */
    public Content.Type type = Content.Type.UNKNOWN;
    public long expiration;
    public Content.Privacy privacy = Content.Privacy.PRIVATE;
    /**
     * Stored under the key "open_comments", unlike the camel-case keys of the other fields, and
     * read back as false when absent.
     */
    public boolean openComments;
    public List<String> shareChannels = new ArrayList<>();
    public String source = "";
    /**
     * hasOutApp depends only on addressBookContactIds; this list takes no part in that check.
     */
    public List<String> appContactIds = new ArrayList<>();
    public List<String> addressBookContactIds = new ArrayList<>();
    /**
     * Only the payload matching type is serialized, but initialize(Content.Type) never clears the
     * others, so a stale payload can survive in memory and be duplicated by the copy constructor.
     */
    public ImageData imageData;
    public LinkData linkData;
    public PollData pollData;
    public ChatData chatData;

    public ContentDraft() {
    }

    /**
     * Payload for both IMAGE and TEXT drafts; a TEXT draft simply has an empty images list.
     */
    public static class ImageData {
        public String text = "";
        public List<WebFile> images = new ArrayList<>();

        public ImageData() {
        }

        public ImageData(ImageData imageData) {
            text = imageData.text;
            // The list is new, but the WebFile objects in it are shared with the source draft, so
            // changing one image changes both drafts.
            images = new ArrayList<>(imageData.images);
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("text", text);
            JSONArray jsonArray = new JSONArray();
            for (WebFile image : images) {
                jsonArray.put(image.toJson());
            }
            json.put("images", jsonArray);
            return json;
        }

        /**
         * text and images are required keys; getString or getJSONArray throws JSONException when
         * either is missing.
         */
        public static ImageData fromJson(JSONObject json) throws JSONException {
            ImageData imageData = new ImageData();
            imageData.text = json.getString("text");
            List<WebFile> images = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray("images");
            for (int i = 0; i < jsonArray.length(); i++) {
                images.add(WebFile.fromJson(jsonArray.getJSONObject(i)));
            }
            imageData.images = images;
            return imageData;
        }
    }

    public static class LinkData {
        public String url = "";
        public String description = "";
        public boolean fromClipboard;
        public String thumbUrl = "";

        public LinkData() {
        }

        public LinkData(LinkData linkData) {
            url = linkData.url;
            description = linkData.description;
            fromClipboard = linkData.fromClipboard;
            thumbUrl = linkData.thumbUrl;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("description", description);
            json.put("fromClipboard", fromClipboard);
            json.put("thumbUrl", thumbUrl);
            return json;
        }

        /**
         * url, description and fromClipboard are required; thumbUrl falls back to "" so JSON
         * lacking that key still parses.
         */
        public static LinkData fromJson(JSONObject json) throws JSONException {
            LinkData linkData = new LinkData();
            linkData.url = json.getString("url");
            linkData.description = json.getString("description");
            linkData.fromClipboard = json.getBoolean("fromClipboard");
            linkData.thumbUrl = json.optString("thumbUrl", "");
            return linkData;
        }
    }

    public static class PollData {
        public String question = "";
        public List<PollOptionData> options = new ArrayList<>();

        public PollData() {
        }

        public PollData(PollData pollData) {
            question = pollData.question;
            // Copies the list only; the PollOptionData elements are shared with the source draft.
            options = new ArrayList<>(pollData.options);
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("question", question);
            JSONArray jsonArray = new JSONArray();
            for (PollOptionData option : options) {
                jsonArray.put(option.toJson());
            }
            json.put("options", jsonArray);
            return json;
        }

        public static PollData fromJson(JSONObject json) throws JSONException {
            PollData pollData = new PollData();
            pollData.question = json.getString("question");
            pollData.options = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray("options");
            for (int i = 0; i < jsonArray.length(); i++) {
                PollOptionData option = PollOptionData.fromJson(jsonArray.getJSONObject(i));
                pollData.options.add(option);
            }
            return pollData;
        }
    }

    public static class ChatData {
        public String text = "";
        public WebFile voice = null;
        public long duration = 0;

        public ChatData() {
        }

        public ChatData(ChatData chatData) {
            text = chatData.text;
            voice = chatData.voice;
            duration = chatData.duration;
        }

        /**
         * A null text or voice is left out of the JSON rather than written, while duration is
         * always present.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            if (text != null) {
                json.put("text", text);
            }
            if (voice != null) {
                json.put("voice", voice.toJson());
            }
            json.put("duration", duration);
            return json;
        }

        public static ChatData fromJson(JSONObject json) throws JSONException {
            ChatData chatData = new ChatData();
            // The null fallback restores a text that toJson omitted, so a null text survives a
            // round trip as null instead of becoming "".
            chatData.text = json.optString("text", null);
            JSONObject optJSONObject = json.optJSONObject("voice");
            if (optJSONObject != null) {
                chatData.voice = WebFile.fromJson(optJSONObject);
            }
            // duration is required here, matching toJson, which always writes it.
            chatData.duration = json.getLong("duration");
            return chatData;
        }
    }

    public static class PollOptionData {
        public Content.PollOptionType type;
        public WebFile image = null;
        public String text = "";
        public String color;

        public PollOptionData() {
        }

        public PollOptionData(PollOptionData pollOptionData) {
            type = pollOptionData.type;
            image = pollOptionData.image;
            text = pollOptionData.text;
            color = pollOptionData.color;
        }

        /**
         * type must be non-null, since intValue() is called on it unconditionally.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("text", text);
            if (image != null) {
                json.put("image", image.toJson());
            }
            // On Android, putting a null value removes the key, so a null color is not stored;
            // fromJson's optString then yields "" for it.
            json.put("color", color);
            json.put("type", type.intValue());
            return json;
        }

        public static PollOptionData fromJson(JSONObject json) throws JSONException {
            PollOptionData option;
            // type and text are required and throw JSONException when absent; image and color are
            // optional.
            Content.PollOptionType type = Content.PollOptionType.fromInt(json.getInt("type"));
            String text = json.getString("text");
            JSONObject optJSONObject = json.optJSONObject("image");
            WebFile image = null;
            if (optJSONObject != null) {
                image = WebFile.fromJson(optJSONObject);
            }
            String color = json.optString("color");

            option = new PollOptionData();
            option.text = text;
            option.type = type;
            option.color = color;
            option.image = image;

            return option;
        }
    }

    /**
     * True when at least one address-book contact id is present, e.g. one id gives true and an
     * empty list gives false.
     */
    public boolean hasOutApp() {
        return addressBookContactIds.size() > 0;
    }


    @Override
    public String toString() {
        // JSONException is rethrown as an unchecked Error, so callers of toString need no catch
        // but a serialization failure is not recoverable.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Error(e.getMessage());
        }
    }

    public static ContentDraft fromString(String str) {
        // Malformed or incomplete JSON ends in an Error rather than a checked exception, like
        // toString.
        try {
            return fromJson(new JSONObject(str));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Error(e.getMessage());
        }
    }

    /**
     * Only IMAGE, LINK, POLL and CHAT get a fresh payload; any other type just sets the type.
     * Other fields and existing payloads are left unchanged.
     */
    public void initialize(Content.Type type) {
        this.type = type;
        switch (type) {
            case IMAGE:
                this.imageData = new ImageData();
                break;
            case LINK:
                this.linkData = new LinkData();
                break;
            case POLL:
                this.pollData = new PollData();
                break;
            case CHAT:
                this.chatData = new ChatData();
                break;
        }
    }

    /**
     * Copies settings from a published Content but resets source and both recipient lists, so the
     * draft starts with no audience. Only IMAGE/TEXT, LINK and POLL payloads are built; any other
     * type gets no payload here.
     */
    public void initialize(Content content) {
        this.type = content.type;
        this.expiration = content.expiration;
        this.openComments = content.openComments;
        this.privacy = content.privacy;
        source = "";
        shareChannels = new ArrayList<>();
        appContactIds = new ArrayList<>();
        addressBookContactIds = new ArrayList<>();
        switch (type) {
            case IMAGE:
            case TEXT: {
                imageData = new ImageData();
                Content.ImageData cImageData = content.getImageData();
                imageData.text = cImageData.text;
                imageData.images = new ArrayList<>();
                if (cImageData.images != null) {
                    // Each image URL becomes a WebFile whose file type is derived from the URL
                    // itself by FILE_TYPE.getType.
                    for (String url : cImageData.images) {
                        WebFile webFile = new WebFile();
                        webFile.setType(WebFile.FILE_TYPE.getType(url));
                        webFile.setSource(url);
                        imageData.images.add(webFile);
                    }
                }
                break;
            }
            case LINK: {
                linkData = new LinkData();
                Content.LinkData cLinkData = content.getLinkData();
                linkData.description = cLinkData.description;
                linkData.url = cLinkData.url;
                // Content carries no clipboard flag, so it is set to false, and thumbUrl keeps its
                // "" default.
                linkData.fromClipboard = false;
                break;
            }
            case POLL: {
                pollData = new PollData();
                Content.PollData cPollData = content.getPollData();
                pollData.question = cPollData.question;
                pollData.options = new ArrayList<>();
                if (cPollData.options != null) {
                    for (Content.PollOption pollOption : cPollData.options) {
                        PollOptionData pollOptionData = new PollOptionData();
                        pollOptionData.type = pollOption.type;
                        // TEXT options take color and content as text; every other option type
                        // treats content as an image source and leaves color null.
                        if (pollOptionData.type == Content.PollOptionType.TEXT) {
                            pollOptionData.color = pollOption.color;
                            pollOptionData.text = pollOption.content;
                        } else {
                            pollOptionData.image = new WebFile();
                            pollOptionData.image.setType(WebFile.FILE_TYPE.getType(pollOption.content));
                            pollOptionData.image.setSource(pollOption.content);
                        }
                        pollData.options.add(pollOptionData);
                    }
                }
                break;
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("version", version);
        json.put("contentId", contentId);
        json.put("contextId", contextId);
        json.put("type", type.intValue());
        json.put("expiration", expiration);
        json.put("privacy", privacy.intValue());
        json.put("open_comments", openComments);
        // The three string lists go through the JsonLists helper, which fromJson mirrors with
        // getStrings and the same flag.
        JsonLists.putStrings(json, "shareChannels", shareChannels, false);
        json.put("source", source);
        JsonLists.putStrings(json, "appContactIds", appContactIds, false);
        JsonLists.putStrings(json, "addressBookContactIds", addressBookContactIds, false);

        // Throws NullPointerException if the payload for the current type was never created.
        switch (type) {
            case IMAGE:
            case TEXT:
                json.put("imageData", imageData.toJson());
                break;
            case LINK:
                json.put("linkData", linkData.toJson());
                break;
            case POLL:
                json.put("pollData", pollData.toJson());
                break;
            case CHAT:
                json.put("chatData", chatData.toJson());
                break;
        }

        return json;
    }

    public static ContentDraft fromJson(JSONObject json) throws JSONException {
        ContentDraft contentDraft = new ContentDraft();

        contentDraft.version = json.getInt("version");
        // optString turns a missing contentId or contextId into "", so a null id written by
        // toJson, where JSONObject drops the key, comes back as "".
        contentDraft.contentId = json.optString("contentId");
        contentDraft.contextId = json.optString("contextId");
        contentDraft.openComments = json.optBoolean("open_comments", false);
        // type must be read before the switch below, since it selects which payload key is
        // required.
        contentDraft.type = Content.Type.fromInt(json.getInt("type"));
        contentDraft.expiration = json.getLong("expiration");
        contentDraft.privacy = Content.Privacy.fromInt(json.getInt("privacy"));
        contentDraft.shareChannels = JsonLists.getStrings(json, "shareChannels", false);
        contentDraft.source = json.getString("source");
        contentDraft.appContactIds = JsonLists.getStrings(json, "appContactIds", false);
        contentDraft.addressBookContactIds = JsonLists.getStrings(json, "addressBookContactIds", false);

        switch (contentDraft.type) {
            case IMAGE:
            case TEXT:
                contentDraft.imageData = ImageData.fromJson(json.getJSONObject("imageData"));
                break;
            case LINK:
                contentDraft.linkData = LinkData.fromJson(json.getJSONObject("linkData"));
                break;
            case POLL:
                contentDraft.pollData = PollData.fromJson(json.getJSONObject("pollData"));
                break;
            case CHAT:
                contentDraft.chatData = ChatData.fromJson(json.getJSONObject("chatData"));
                break;
        }

        return contentDraft;
    }

    /**
     * Builds the body for sending, which uses different keys from toJson and keeps only sources,
     * not whole WebFile objects. Returns null for a type with no case.
     */
    public String getContentBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String body = null;
        switch (type) {
            case IMAGE:
            case TEXT:
                // With no images the body is just {"text": ...}; with images it is {"images":
                // [...], "description": ...}, and description is left out when the text is null or
                // empty. Two images and empty text give {"images":["a","b"]}.
                if (imageData.images.size() == 0) {
                    jsonObject.put("text", imageData.text);
                } else {
                    JSONArray jsonArray = new JSONArray();
                    // The array is attached before it is filled; JSONObject keeps the array
                    // reference, so the sources added below still appear in the output.
                    jsonObject.put("images", jsonArray);
                    for (WebFile webFile : imageData.images) {
                        jsonArray.put(webFile.getSource());
                    }
                    if (!TextUtils.isEmpty(imageData.text)) {
                        jsonObject.put("description", imageData.text);
                    }
                }
                body = jsonObject.toString();
                break;
            case LINK:
                jsonObject.put("url", linkData.url);
                jsonObject.put("description", linkData.description);
                // title and site are fixed literal strings, not values taken from linkData.
                jsonObject.put("title", "title");
                jsonObject.put("site", "site");
                body = jsonObject.toString();
                break;
            case POLL:
                JSONArray answers = new JSONArray();
                // A new poll body starts with my_choice -1, five zero answer counts regardless of
                // how many options exist, and an empty votes array.
                jsonObject.put("my_choice", -1);
                for (int i = 0; i < 5; i++) {
                    answers.put(0);
                }
                jsonObject.put("answers", answers);
                JSONArray votes = new JSONArray();
                jsonObject.put("votes", votes);
                jsonObject.put("desc", pollData.question);
                JSONArray options = new JSONArray();
                for (PollOptionData op : pollData.options) {
                    JSONObject option = new JSONObject();
                    if (op.type == Content.PollOptionType.TEXT) {
                        option.put("flag", 0);
                        option.put("text", op.text);
                        option.put("color", op.color);
                    } else {
                        option.put("flag", 1);
                        option.put("text", op.image.getSource());
                        option.put("color", op.color);
                    }
                    options.put(option);
                }
                jsonObject.put("options", options);
                body = jsonObject.toString();
                break;
            case CHAT:
                // TODO: fix it with something better
                if (chatData.voice == null) {
                    jsonObject.put("text", chatData.text);
                } else {
                    JSONObject voice = new JSONObject();
                    voice.put("url", chatData.voice.getSource());
                    voice.put("duration", chatData.duration);
                    jsonObject.put("text", voice);
                }
                body = jsonObject.toString();
                break;
        }

        return body;
    }

    /**
     * Copies the recipient and channel lists into new lists and copies each non-null payload
     * through its own copy constructor, so edits to this draft's lists do not reach the source.
     */
    public ContentDraft(ContentDraft draft) {
        version = draft.version;
        openComments = draft.openComments;
        contentId = draft.contentId;
        contextId = draft.contextId;
        type = draft.type;
        source = draft.source;
        expiration = draft.expiration;
        privacy = draft.privacy;
        shareChannels = new ArrayList<>(draft.shareChannels);
        appContactIds = new ArrayList<>(draft.appContactIds);
        addressBookContactIds = new ArrayList<>(draft.addressBookContactIds);
        if (draft.imageData != null) {
            imageData = new ImageData(draft.imageData);
        }
        if (draft.linkData != null) {
            linkData = new LinkData(draft.linkData);
        }
        if (draft.pollData != null) {
            pollData = new PollData(draft.pollData);
        }
        if (draft.chatData != null) {
            chatData = new ChatData(draft.chatData);
        }
    }

    /**
     * Returns the main text of the current payload: the URL for LINK and the question for POLL.
     * The result can be null for CHAT or for a type with no case.
     */
    public String getText() {
        String text = null;
        switch (type) {
            case TEXT:
            case IMAGE:
                text = imageData.text;
                break;
            case LINK:
                text = linkData.url;
                break;
            case POLL:
                text = pollData.question;
                break;
            case CHAT:
                text = chatData.text;
                break;
        }

        return text;
    }

    public long getExpiration() {
        return expiration;
    }

    public int getType() {
        return type.intValue();
    }

    /**
     * Counts GIFs among poll option images or IMAGE attachments. TEXT drafts and every other type
     * return 0 even if imageData holds GIFs.
     */
    public int gifCount() {
        int count = 0;
        switch (type) {
            case POLL:
                for (PollOptionData opt : pollData.options) {
                    if (opt.image != null && opt.image.getType() == WebFile.FILE_TYPE.GIF) {
                        count++;
                    }
                }
                break;
            case IMAGE:
                for (WebFile webFile : imageData.images) {
                    if (webFile.getType() == WebFile.FILE_TYPE.GIF) {
                        count++;
                    }
                }
                break;
        }

        return count;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public void setOpenComments(boolean openComments) {
        this.openComments = openComments;
    }

    public boolean getOpenComments() {
        return openComments;
    }

    /**
     * Reads imageData regardless of type, returning the first image's thumbnail or source, or null
     * when there is no image.
     */
    public String getPreviewImage() {
        if (imageData != null) {
            if (imageData.images != null) {
                if (imageData.images.size() > 0) {
                    return imageData.images.get(0).getThumbnailOrSource();
                }
            }
        }

        return null;
    }

    /**
     * Returns the first option itself, not a copy, or null when the draft has no poll options.
     */
    public PollOptionData getPreviewPoll() {
        if (pollData != null) {
            if (pollData.options != null) {
                if (pollData.options.size() > 0) {
                    return pollData.options.get(0);
                }
            }
        }

        return null;
    }
}
