// Stand-in for the app's backend storage, which can't be had: the in-memory records of
// BackendServer (accounts, sessions, the SMS outbox, codes, address books, friend requests,
// contents, comments, notifications, uploaded logs, the released app version) and the JSON each
// record has for a given viewer, in the shapes the app reads (UserStore.fromJson,
// ContentStore.fromJson, CommentStore.fromJson / OpenCommentStore, BackendNotification.fromJson,
// VersionResp).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BackendData {
    static final int STATE_PENDING = 0;
    static final int STATE_ACCEPTED = 3;
    static final int STATE_REJECTED = 4;

    static class User {
        String id;
        String userId;
        String name;
        String phone;
        String password;
        String gender = "unknown";
        String avatar = "";
        String birth;
        String email = "";
        String facebook;
        String chatToken;
        /** The last place the user's device sent; null when none. */
        Double latitude;
        Double longitude;
        long registry;
        int invitedTimes;
        int invitesSent;
        final Set<String> friends = new HashSet<>();
        final Set<String> addressBook = new HashSet<>();
    }

    static class Code {
        String code;
        long expires;
    }

    static class Request {
        String id;
        String from;
        String to;
        String toPhone;
        String name;
        String channel;
        String contentId;
        int type;
        int state = STATE_PENDING;
        long create;
        long update;
        long later;
    }

    static class Content {
        String id;
        String authorId;
        String type;
        JsonObject body;
        int privacy;
        boolean openComments;
        long create;
        long expire;
        boolean deleted;
        final List<String> recipients = new ArrayList<>();
        final Set<String> hiddenBy = new HashSet<>();
        final Set<String> mutedBy = new HashSet<>();
        final Set<String> leftBy = new HashSet<>();
        final Map<String, Integer> votes = new LinkedHashMap<>();
    }

    static class Comment {
        String id;
        String contentId;
        String authorId;
        String receiverId;
        String text;
        boolean open;
        long create;
    }

    static class Note {
        long id;
        String action;
        String target;
        JsonObject extras;
        String text;
        String image;
        long create;
    }

    /**
     * Every record lives only in these in-memory maps and lists for as long as the process runs,
     * so nothing survives a restart, unlike backend storage that keeps its data.
     */
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, List<JsonObject>> outbox = new HashMap<>();
    final Map<String, Request> requests = new LinkedHashMap<>();
    final Map<String, Content> contents = new LinkedHashMap<>();
    /** Uploaded pictures by id: their bytes (served at uploads/<id>). */
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, List<Note>> notes = new HashMap<>();
    final List<JsonObject> logs = new ArrayList<>();
    final JsonObject version = new JsonObject();
    /** Each user's device push token (uid -> token). */
    final Map<String, String> pushTokens = new LinkedHashMap<>();
    int minimumVersion;
    private long sequence = 1000;

    BackendData() {
        release(12200, "1.22.0", "", 0, false);
    }

    synchronized String nextId(String prefix) {
        return prefix + (++sequence);
    }

    /** Publishes an app version: clients below it are told to upgrade, those below minimum must. */
    synchronized void release(int number, String name, String changeLog, int minimum, boolean doubleCheck) {
        version.addProperty("number", number);
        version.addProperty("name", name);
        version.addProperty("change_log_oneline", changeLog);
        version.addProperty("change_log_detail", changeLog);
        version.addProperty("change_log_spotlight", changeLog);
        version.addProperty("double_check_before_downloading", doubleCheck);
        minimumVersion = minimum;
    }

    User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    User userByName(String userId) {
        for (User user : users.values()) {
            if (userId.equalsIgnoreCase(user.userId)) {
                return user;
            }
        }
        return null;
    }

    User userByFacebook(String facebook) {
        for (User user : users.values()) {
            if (facebook.equals(user.facebook)) {
                return user;
            }
        }
        return null;
    }

    /** How texts to others name the user: the display name, or the user name before one is set. */
    static String shownName(User user) {
        return user.name.isEmpty() ? user.userId : user.name;
    }

    void addNote(String userId, String action, String target, String senderId, String relatedId, String text) {
        User sender = users.get(senderId);
        Note note = new Note();
        note.id = ++sequence;
        note.action = action;
        note.target = target;
        note.extras = new JsonObject();
        note.extras.addProperty("flag", 0);
        note.extras.addProperty("type", action);
        note.extras.addProperty("senderId", senderId);
        note.extras.addProperty("receiverId", userId);
        note.extras.addProperty("relatedId", relatedId);
        note.extras.addProperty("text", text);
        note.extras.addProperty("source", "server");
        note.text = text;
        note.image = sender == null ? "" : sender.avatar;
        note.create = System.currentTimeMillis();
        List<Note> list = notes.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            notes.put(userId, list);
        }
        list.add(note);
    }

    // ---- JSON for a viewer

    JsonObject userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("userid", user.userId);
        o.addProperty("name", user.name);
        o.addProperty("gender", user.gender);
        o.addProperty("icon_big", user.avatar);
        o.addProperty("avatar", user.avatar);
        if (user.birth != null) {
            o.addProperty("birth", user.birth);
        }
        o.addProperty("email", user.email);
        o.addProperty("registry", user.registry);
        o.addProperty("invited_times", user.invitedTimes);
        o.addProperty("invites_sent_num", user.invitesSent);
        JsonArray associates = new JsonArray();
        associates.add("phone:" + user.phone);
        if (user.facebook != null) {
            associates.add("facebook:" + user.facebook);
        }
        o.add("associates", associates);
        if (user.latitude != null) {
            o.addProperty("latitude", user.latitude);
            o.addProperty("longitude", user.longitude);
        }
        return o;
    }

    JsonObject requestJson(Request request, String viewer) {
        boolean sent = viewer.equals(request.from);
        String other = sent ? request.to : request.from;
        User target = other == null ? null : users.get(other);
        JsonObject o = new JsonObject();
        o.addProperty("id", request.id);
        o.addProperty("from", request.from);
        o.addProperty("to", request.to != null ? request.to : request.toPhone);
        o.addProperty("targetId", other != null ? other : request.toPhone);
        if (target != null) {
            o.add("target", userJson(target));
        }
        o.addProperty("name", target != null ? target.name : request.name);
        o.addProperty("type", request.type);
        o.addProperty("channel", request.channel);
        o.addProperty("state", request.state == STATE_PENDING ? (sent ? 1 : 2) : request.state);
        o.addProperty("create", request.create);
        o.addProperty("update", request.update);
        o.addProperty("later", request.later);
        if (request.contentId != null) {
            o.addProperty("content_id", request.contentId);
        }
        return o;
    }

    /** The poll body with its counts, the votes and the viewer's own choice. */
    JsonObject bodyFor(Content content, String viewer) {
        JsonObject body = content.body.deepCopy();
        if ("poll".equals(content.type)) {
            int options = body.getAsJsonArray("options").size();
            int[] counts = new int[Math.max(5, options + 1)];
            JsonArray votes = new JsonArray();
            for (Map.Entry<String, Integer> vote : content.votes.entrySet()) {
                counts[vote.getValue()]++;
                JsonObject v = new JsonObject();
                v.addProperty("answer", vote.getValue());
                v.addProperty("author", vote.getKey());
                votes.add(v);
            }
            JsonArray answers = new JsonArray();
            for (int count : counts) {
                answers.add(count);
            }
            body.add("answers", answers);
            body.add("votes", votes);
            Integer mine = content.votes.get(viewer);
            body.addProperty("my_choice", mine == null ? -1 : mine);
        }
        return body;
    }

    JsonObject contentJson(Content content, String viewer, int commentCount) {
        JsonObject o = new JsonObject();
        o.addProperty("id", content.id);
        o.add("author", userJson(users.get(content.authorId)));
        o.addProperty("privacy", content.privacy);
        o.addProperty("type", content.type);
        o.addProperty("content", bodyFor(content, viewer).toString());
        o.addProperty("create", content.create);
        o.addProperty("expire", content.expire);
        o.addProperty("server_ts", System.currentTimeMillis());
        o.addProperty("mocha_content_id", "");
        o.addProperty("saved", 0);
        o.addProperty("open_comments", content.openComments);
        o.addProperty("open_comments_mute", content.mutedBy.contains(viewer));
        JsonArray auth = new JsonArray();
        for (String recipient : content.recipients) {
            auth.add(recipient);
        }
        o.add("auth", auth);
        o.addProperty("total_comment_count", commentCount);
        o.addProperty("unread_comment_count", 0);
        o.addProperty("state", viewer.equals(content.authorId) ? 1 : 0);
        return o;
    }

    JsonObject commentJson(Comment comment, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", comment.id);
        o.addProperty("author", comment.authorId);
        o.addProperty("receiver", comment.receiverId);
        o.addProperty("feed", comment.contentId);
        o.addProperty("data", comment.text);
        o.addProperty("create", comment.create);
        o.addProperty("state", viewer.equals(comment.authorId) ? 1 : 2);
        o.addProperty("open", comment.open);
        o.add("user", userJson(users.get(comment.authorId)));
        return o;
    }

    static JsonObject noteJson(Note note) {
        JsonObject o = new JsonObject();
        o.addProperty("id", note.id);
        o.addProperty("prio", 0);
        o.addProperty("flag", 0);
        o.addProperty("type", note.action);
        o.addProperty("target", note.target);
        o.addProperty("text1", note.extras.toString());
        o.addProperty("text2", note.text);
        o.addProperty("image", note.image);
        o.addProperty("create_time", note.create);
        o.addProperty("processAt", 0);
        return o;
    }
}
