package co.s12e.one.local_search;

import android.content.Context;
import android.text.TextUtils;

import co.s12e.one.v2.dao.ChatMessageConverter;
import co.s12e.one.v2.data.RealmChatMessage;
import co.s12e.one.v2.model.AppContact;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.util.RealmExecutor;

import io.realm.Realm;
import io.realm.Sort;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user's local search: finds the friends, contents and chat messages kept on the
 * device whose words contain a query. One instance per user store (init with its name); get()
 * is null until init runs.
 */
public class LocalSearchManager {
    private static LocalSearchManager instance;

    private final Context context;
    private final String dbName;

    private LocalSearchManager(Context context, String dbName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dbName = dbName;
    }

    /** The instance made by init, or null. */
    public static synchronized LocalSearchManager get(Context context) {
        return instance;
    }

    /** Makes the instance for the user store dbName, replacing one made for another store. */
    public static synchronized LocalSearchManager init(Context context, String dbName) {
        if (instance == null || !TextUtils.equals(instance.dbName, dbName)) {
            instance = new LocalSearchManager(context, dbName);
        }
        return instance;
    }

    public String getDbName() {
        return dbName;
    }

    /** What a search found, each list newest or best first. */
    public static class Results {
        public final List<User> contacts = new ArrayList<>();
        public final List<Content> contents = new ArrayList<>();
        public final List<ChatMessage> messages = new ArrayList<>();

        public boolean isEmpty() {
            return contacts.isEmpty() && contents.isEmpty() && messages.isEmpty();
        }
    }

    /**
     * Searches the local stores; blocks, so it runs off the main thread. An empty query finds
     * nothing.
     */
    public Results search(String query) {
        Results results = new Results();
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        if (needle.isEmpty()) {
            return results;
        }
        List<AppContact> contacts = ContactStore.getAppContacts().e().a();
        if (contacts != null) {
            for (AppContact contact : contacts) {
                User user = contact.user;
                if (user != null && matches(needle, contact.alias, user.name, user.userId, user.phoneNumber)) {
                    results.contacts.add(user);
                }
            }
        }
        List<Content> contents = ContentStore.all(0, 0).e().a().getList();
        if (contents != null) {
            for (Content content : contents) {
                if (matches(needle, textOf(content), content.author != null ? content.author.name : null)) {
                    results.contents.add(content);
                }
            }
        }
        List<ChatMessage> messages = RealmExecutor.execute(new RealmExecutor.RealmCallable<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call(Realm realm) throws Exception {
                return ChatMessageConverter.toChatMessages(realm.where(RealmChatMessage.class)
                        .equalTo("type", ChatMessage.Type.Text.intValue())
                        .notEqualTo("state", ChatMessage.State.Deleting.intValue())
                        .findAllSorted("localCreateAt", Sort.DESCENDING));
            }
        }).e().a();
        if (messages != null) {
            for (ChatMessage message : messages) {
                boolean expired = message.expiration > 0 && message.createAt + message.expiration < System.currentTimeMillis();
                if (!expired && matches(needle, message.body)) {
                    results.messages.add(message);
                }
            }
        }
        return results;
    }

    private static boolean matches(String needle, String... texts) {
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.getDefault()).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /** The words of a content: every text value of its body (question, options, link title...). */
    public static String textOf(Content content) {
        if (content == null || content.body == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        try {
            collect(new JSONObject(content.body), text);
        } catch (Exception e) {
            text.append(content.body);
        }
        return text.toString().trim();
    }

    private static void collect(Object value, StringBuilder text) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                collect(object.opt(keys.next()), text);
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                collect(array.opt(i), text);
            }
        } else if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.startsWith("{") || s.startsWith("[")) {
                try {
                    collect(s.startsWith("{") ? new JSONObject(s) : new JSONArray(s), text);
                    return;
                } catch (Exception ignored) {
                    // plain text after all
                }
            }
            if (!s.isEmpty() && !s.startsWith("http://") && !s.startsWith("https://") && !s.startsWith("file:") && !s.startsWith("/")) {
                text.append(s).append(' ');
            }
        }
    }
}
