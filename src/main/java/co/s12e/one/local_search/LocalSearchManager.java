package co.s12e.one.local_search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import co.s12e.one.App;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The signed-in user's local search: keeps the friends, contents and chat messages on the device
 * as rows of LocalSearchContentProvider's table, in the database named by init, and finds those
 * whose words contain a query through the provider. One instance per user store; get() is null
 * until init runs.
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
            final LocalSearchManager made = instance;
            App.getInstance().getRequestQueue().execute(new Runnable() {
                @Override
                public void run() {
                    // the provider opens this user's database from now on
                    made.context.getContentResolver().delete(LocalSearchContentProvider.getResetUri(), null, null);
                    made.index();
                }
            });
        }
        return instance;
    }

    /** Sign-out: the user's rows go after the work queued for them, and the next init makes a new instance. */
    public static synchronized void reset() {
        if (instance != null) {
            final Context context = instance.context;
            App.getInstance().getRequestQueue().execute(new Runnable() {
                @Override
                public void run() {
                    context.getContentResolver().delete(LocalSearchContentProvider.getAllUri(), null, null);
                }
            });
            instance = null;
        }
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
     * Writes the user's friends, contents and chat messages into the provider's table in place of
     * the rows it held; returns them by type and id. Blocks, so it runs off the main thread.
     */
    public HashMap<String, Object> index() {
        HashMap<String, Object> items = new HashMap<>();
        List<ContentValues> rows = new ArrayList<>();
        List<AppContact> contacts = ContactStore.getAppContacts().toBlocking().first();
        if (contacts != null) {
            for (AppContact contact : contacts) {
                User user = contact.user;
                if (user != null) {
                    add(items, rows, "contact", user.userId, user, 0, contact.alias, user.name, user.userId, user.phoneNumber);
                }
            }
        }
        List<Content> contents = ContentStore.all(0, 0).toBlocking().first().getList();
        if (contents != null) {
            for (Content content : contents) {
                add(items, rows, "content", content.id, content, content.createAt, textOf(content), content.author != null ? content.author.name : null);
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
        }).toBlocking().first();
        if (messages != null) {
            for (ChatMessage message : messages) {
                boolean expired = message.expiration > 0 && message.createAt + message.expiration < System.currentTimeMillis();
                if (!expired) {
                    add(items, rows, "message", message.id, message, message.createAt, message.body);
                }
            }
        }
        context.getContentResolver().delete(LocalSearchContentProvider.getAllUri(), null, null);
        context.getContentResolver().bulkInsert(LocalSearchContentProvider.getAllUri(), rows.toArray(new ContentValues[0]));
        return items;
    }

    private static void add(HashMap<String, Object> items, List<ContentValues> rows, String type, String id, Object item, long time, String... texts) {
        StringBuilder text = new StringBuilder();
        for (String t : texts) {
            if (t != null) {
                text.append(t).append('\n');
            }
        }
        ContentValues row = new ContentValues();
        row.put("type", type);
        row.put("item_id", id);
        row.put("text", text.toString().trim());
        row.put("time", time);
        rows.add(row);
        items.put(type + ":" + id, item);
    }

    /**
     * Indexes the local stores, then finds the rows whose words contain the query through the
     * provider; blocks, so it runs off the main thread. An empty query finds nothing.
     */
    public Results search(String query) {
        Results results = new Results();
        String needle = query == null ? "" : query.trim();
        if (needle.isEmpty()) {
            return results;
        }
        HashMap<String, Object> items = index();
        Cursor cursor = context.getContentResolver().query(LocalSearchContentProvider.getAllUri(), new String[]{"type", "item_id"},
                "text LIKE ? ESCAPE '\\'", new String[]{"%" + needle.replaceAll("([\\\\%_])", "\\\\$1") + "%"}, "_id");
        try {
            while (cursor.moveToNext()) {
                Object item = items.get(cursor.getString(0) + ":" + cursor.getString(1));
                if (item instanceof User) {
                    results.contacts.add((User) item);
                } else if (item instanceof Content) {
                    results.contents.add((Content) item);
                } else if (item instanceof ChatMessage) {
                    results.messages.add((ChatMessage) item);
                }
            }
        } finally {
            cursor.close();
        }
        return results;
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
