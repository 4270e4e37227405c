// Stand-in for the web, news, image and GIF search providers behind the app's backend (the Bing,
// Giphy and Guggy services), which can't be had: the search catalogue of BackendServer, read from
// catalogue.json beside this class. It finds entries by the words of a query, pages them, answers
// in the providers' JSON shapes, and draws the pictures as placeholder PNG and GIF files in the
// colours an entry names; pages and news are small HTML pages of the same server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Catalogue {
    final List<JsonObject> web;
    final List<JsonObject> news;
    final List<JsonObject> images;
    final List<JsonObject> gifs;
    private final Map<String, byte[]> drawn = new HashMap<>();

    Catalogue() {
        try (InputStream in = Catalogue.class.getResourceAsStream("catalogue.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            web = list(root, "web");
            news = list(root, "news");
            images = list(root, "images");
            gifs = list(root, "gifs");
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stubserver/catalogue.json is not on the class path", e);
        }
        // newest news first, as a news search lists them
        Collections.sort(news, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                // News is kept newest first and search keeps that order among equal scores,
                // whereas Bing News ranks query results by relevance unless the request asks to
                // sort by date.
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
    }

    private static List<JsonObject> list(JsonObject root, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The entries that share a word with the query, best match first; all of them for an empty query. */
    static List<JsonObject> search(List<JsonObject> entries, String query) {
        List<String> words = words(query);
        if (words.isEmpty()) {
            return entries;
        }
        final Map<JsonObject, Integer> scores = new HashMap<>();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject entry : entries) {
            List<String> own = words(text(entry, "title") + " " + text(entry, "name") + " " + text(entry, "description"));
            for (JsonElement tag : entry.getAsJsonArray("tags")) {
                own.add(tag.getAsString());
            }
            int score = 0;
            for (String word : words) {
                if (own.contains(word)) {
                    score++;
                }
            }
            if (score > 0) {
                scores.put(entry, score);
                found.add(entry);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return scores.get(b) - scores.get(a);
            }
        });
        return found;
    }

    static <T> List<T> page(List<T> list, int offset, int count) {
        int from = Math.max(0, Math.min(offset, list.size()));
        return list.subList(from, Math.max(from, Math.min(list.size(), from + count)));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    private static String text(JsonObject entry, String key) {
        return entry.has(key) ? entry.get(key).getAsString() : "";
    }

    static JsonObject byId(List<JsonObject> entries, String id) {
        for (JsonObject entry : entries) {
            if (entry.get("id").getAsString().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /** The web page or news entry whose served address is this url, or null. */
    JsonObject pageByUrl(String base, String url) {
        if (url == null || !url.startsWith(base + "pages/")) {
            return null;
        }
        String id = url.substring((base + "pages/").length());
        JsonObject entry = byId(web, id);
        return entry != null ? entry : byId(news, id);
    }

    // ---- the providers' JSON shapes (the app's BingNewsSearchResult, BingImageSearchResult, GiphyGifSearchResult, GuggyData)

    static JsonObject webPage(String base, JsonObject entry) {
        JsonObject o = new JsonObject();
        o.addProperty("id", entry.get("id").getAsString());
        o.addProperty("name", entry.get("title").getAsString());
        o.addProperty("url", base + "pages/" + entry.get("id").getAsString());
        o.addProperty("displayUrl", entry.get("site").getAsString());
        o.addProperty("snippet", entry.get("description").getAsString());
        return o;
    }

    static JsonObject newsArticle(String base, JsonObject entry) {
        JsonObject o = webPage(base, entry);
        o.remove("snippet");
        o.remove("displayUrl");
        o.addProperty("description", entry.get("description").getAsString());
        o.addProperty("category", entry.get("category").getAsString());
        // The publication time is written as the catalogue's number, whereas Bing gives
        // datePublished as an ISO 8601 date-time string.
        o.addProperty("datePublished", entry.get("time").getAsLong());
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("contentUrl", base + "images/" + entry.get("image").getAsString() + ".png?w=160");
        JsonObject image = new JsonObject();
        image.add("thumbnail", thumbnail);
        o.add("image", image);
        JsonArray provider = new JsonArray();
        JsonObject site = new JsonObject();
        site.addProperty("name", entry.get("site").getAsString());
        provider.add(site);
        o.add("provider", provider);
        return o;
    }

    /**
     * Only name, addresses, size and format are given; Bing image results also carry fields such
     * as hostPageUrl, which a client reading them here finds missing.
     */
    static JsonObject image(String base, JsonObject entry) {
        String url = base + "images/" + entry.get("id").getAsString() + ".png";
        JsonObject o = new JsonObject();
        o.addProperty("name", entry.get("name").getAsString());
        o.addProperty("contentUrl", url);
        o.addProperty("thumbnailUrl", url + "?w=160");
        o.addProperty("width", entry.get("width").getAsInt());
        o.addProperty("height", entry.get("height").getAsInt());
        o.addProperty("encodingFormat", "png");
        return o;
    }

    JsonObject gif(String base, JsonObject entry) {
        JsonObject images = new JsonObject();
        // Giphy's images object holds many more renditions, such as original and fixed_height;
        // only these two are given here, so a client asking for any other finds none.
        images.add("downsized", gifImage(base, entry, entry.get("width").getAsInt()));
        // This rendition is drawn 100 pixels wide, whereas Giphy's rendition of this name is 200
        // pixels wide.
        images.add("fixed_width_downsampled", gifImage(base, entry, 100));
        JsonObject o = new JsonObject();
        o.addProperty("id", entry.get("id").getAsString());
        o.addProperty("title", entry.get("title").getAsString());
        o.add("images", images);
        return o;
    }

    private JsonObject gifImage(String base, JsonObject entry, int width) {
        int height = scaledHeight(entry, width);
        JsonObject o = new JsonObject();
        o.addProperty("url", base + "gifs/" + entry.get("id").getAsString() + ".gif?w=" + width);
        o.addProperty("width", String.valueOf(width));
        o.addProperty("height", String.valueOf(height));
        o.addProperty("size", String.valueOf(drawGif(entry, width).length));
        return o;
    }

    /** The Guggy answer: the GIF that fits the words of a text best (the first one when none does). */
    JsonObject guggify(String base, String reqId, String text) {
        List<JsonObject> found = search(gifs, text);
        JsonObject entry = found.isEmpty() ? gifs.get(0) : found.get(0);
        JsonObject o = new JsonObject();
        o.addProperty("reqId", reqId);
        o.addProperty("gif", base + "gifs/" + entry.get("id").getAsString() + ".gif");
        // The mp4 address is always the empty string here, whereas Guggy answers with a video
        // address beside the GIF.
        o.addProperty("mp4", "");
        o.addProperty("width", entry.get("width").getAsInt());
        o.addProperty("height", entry.get("height").getAsInt());
        return o;
    }

    // ---- HTML pages

    static String html(String base, JsonObject entry) {
        String title = escape(entry.get("title").getAsString());
        String image = base + "images/" + entry.get("image").getAsString() + ".png";
        String description = escape(entry.get("description").getAsString());
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta property=\"og:title\" content=\"" + title + "\">"
                + "<meta property=\"og:description\" content=\"" + description + "\">"
                + "<meta property=\"og:image\" content=\"" + image + "\">"
                + "<meta property=\"og:site_name\" content=\"" + escape(entry.get("site").getAsString()) + "\">"
                + "</head><body><h1>" + title + "</h1><p><img src=\"" + image + "?w=320\"></p><p>" + description
                + "</p><p>" + escape(entry.get("site").getAsString()) + "</p></body></html>";
    }

    /** The results page a browser shows for a web search. */
    String resultsHtml(String base, String query) {
        List<JsonObject> found = new ArrayList<>(search(web, query));
        found.addAll(search(news, query));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(query)).append("</title></head><body><h1>").append(escape(query)).append("</h1><ul>");
        for (JsonObject entry : found) {
            html.append("<li><a href=\"").append(base).append("pages/").append(entry.get("id").getAsString()).append("\">")
                    .append(escape(entry.get("title").getAsString())).append("</a><br>")
                    .append(escape(entry.get("description").getAsString())).append("</li>");
        }
        if (found.isEmpty()) {
            html.append("<li>No results</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- placeholder pictures: diagonal stripes in the entry's two colours

    private static int scaledHeight(JsonObject entry, int width) {
        return Math.max(1, entry.get("height").getAsInt() * width / entry.get("width").getAsInt());
    }

    private static int[] colours(JsonObject entry) {
        JsonArray names = entry.getAsJsonArray("colors");
        return new int[]{Integer.parseInt(names.get(0).getAsString().substring(1), 16),
                Integer.parseInt(names.get(1).getAsString().substring(1), 16)};
    }

    private static int stripe(int x, int y, int width, int shift) {
        return ((x + y + shift) / Math.max(4, width / 8)) % 2;
    }

    synchronized byte[] drawPng(JsonObject entry, int width) {
        String key = "png:" + entry.get("id").getAsString() + ":" + width;
        byte[] png = drawn.get(key);
        if (png == null) {
            int height = scaledHeight(entry, width);
            int[] colours = colours(entry);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    int rgb = colours[stripe(x, y, width, 0)];
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                idat.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            int32(header, width);
            int32(header, height);
            header.writeBytes(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            png = out.toByteArray();
            drawn.put(key, png);
        }
        return png;
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        int32(out, data.length);
        out.writeBytes(name);
        out.writeBytes(data);
        int32(out, (int) crc.getValue());
    }

    /** A looping two-frame GIF whose stripes move. */
    synchronized byte[] drawGif(JsonObject entry, int width) {
        String key = "gif:" + entry.get("id").getAsString() + ":" + width;
        byte[] gif = drawn.get(key);
        if (gif == null) {
            int height = scaledHeight(entry, width);
            int[] colours = colours(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes("GIF89a".getBytes(StandardCharsets.US_ASCII));
            int16(out, width);
            int16(out, height);
            out.writeBytes(new byte[]{(byte) 0xF1, 0, 0});
            for (int rgb : new int[]{colours[0], colours[1], 0xFFFFFF, 0}) {
                out.write(rgb >> 16);
                out.write(rgb >> 8);
                out.write(rgb);
            }
            out.writeBytes(new byte[]{0x21, (byte) 0xFF, 0x0B});
            out.writeBytes("NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(new byte[]{3, 1, 0, 0, 0});
            for (int frame = 0; frame < 2; frame++) {
                out.writeBytes(new byte[]{0x21, (byte) 0xF9, 4, 0, 50, 0, 0, 0, 0x2C});
                int16(out, 0);
                int16(out, 0);
                int16(out, width);
                int16(out, height);
                out.write(0);
                byte[] pixels = new byte[width * height];
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = (byte) stripe(i % width, i / width, width, frame * Math.max(4, width / 8));
                }
                lzw(out, pixels);
            }
            out.write(0x3B);
            gif = out.toByteArray();
            drawn.put(key, gif);
        }
        return gif;
    }

    private static void int16(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    /**
     * LZW image data that never grows the code table past 8-bit codes: every pixel is a literal
     * code (minimum code size 7) and a clear code comes before the table would reach 256 entries.
     */
    private static void lzw(ByteArrayOutputStream out, byte[] pixels) {
        final int clear = 128;
        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        codes.write(clear);
        int sinceClear = 0;
        for (byte pixel : pixels) {
            if (sinceClear == 126) {
                codes.write(clear);
                sinceClear = 0;
            }
            codes.write(pixel);
            sinceClear++;
        }
        codes.write(clear + 1);
        byte[] data = codes.toByteArray();
        out.write(7);
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            out.write(n);
            out.write(data, i, n);
        }
        out.write(0);
    }
}
