/*
 * Encodes a list as JSON array text and decodes it back into a new ArrayList, so an empty list is
 * stored as "[]" and comes back empty rather than null.
 */
package co.s12e.one.v2.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of strings in one stored string (a JSON array). stringToList undoes listToString;
 * null stays null.
 */
public final class StringListConverter {
    private StringListConverter() {
    }

    public static String listToString(List<String> list) {
        return list == null ? null : new JSONArray(list).toString();
    }

    public static List<String> stringToList(String text) {
        if (text == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Text that does not parse is rethrown as an unchecked exception carrying the text, so
            // callers need no JSONException handling.
            throw new IllegalArgumentException("not a stored string list: " + text, e);
        }
        return list;
    }
}
