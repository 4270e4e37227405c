// Stand-in for the app's backend API, which can't be had: a small HTTP JSON server on 127.0.0.1
// (the JDK's com.sun.net.httpserver), in-memory (BackendData), with the search catalogue of
// Catalogue. It keeps accounts, sessions, friends, contents and comments of its own and works them
// out per request; SMS codes go to an outbox it serves back, standing in for the phone network.
// It gives each account a chat token and hands it to the ChatServer stand-in.
//
// Conventions: JSON bodies (UTF-8). "*" marks the endpoints that need a session: the headers
// x-se-token (the token of a SESSION answer) and x-se-uid (its uid); with them, x-se-location
// ("lat,lng", the device's last known place) is kept as the user's place. Every answer is
// {"code":0,...} on success or {"code":n,"message":"..."} on failure, HTTP 200 either way
// (404 for an unknown path). Codes: 1 bad input or wrong code (show the message), 2 no valid
// session, 3 no such item or not yours, 4 wrong password, 5 already exists (phone registered, user
// name taken, Facebook id bound, already friends), 6 no account.
// SESSION = {token,uid,user:USER,chat_app,chat_token,chat_servers:["http://127.0.0.1:<chat port>"],invited_times,invites_sent_num}
// USER = {id,userid,name,gender,icon_big,avatar,birth?,email,registry,invited_times,invites_sent_num,associates:["phone:+..","facebook:.."],latitude?,longitude?}
// REQUEST = {id,from,to,targetId,target?:USER,name,type(0 in-app,1 phone,3 SMS invitation,4 content invitation),channel,state(1 sent,2 received,3 accepted,4 rejected),create,update,later,content_id?}
// CONTENT = {id,author:USER,privacy,type("poll"|"text"|"image"|"link"),content:"<body JSON>",create,expire,server_ts,mocha_content_id,saved,open_comments,open_comments_mute,auth:[uid|"+phone"],total_comment_count,unread_comment_count,state(1 own,0 received)}
//   poll body in: {desc,options:[{flag,text,color}]}; out adds answers (counts, [no,yes] for one option, [_,o1,o2..] otherwise), votes:[{answer,author}], my_choice
// COMMENT = {id,author,receiver,feed,data,create,state(1 own,2 other's),open,user:USER}
// NOTE = {id,prio,flag,type(friend_request|friend_accept|targeted_feed|friends_vote|new_comment|new_open_comment|comment_deleted|open_comment_deleted|delete_feed),target,text1:"{flag,type,senderId,receiverId,relatedId,text,source}",text2,image,create_time,processAt}
//
// GET   outbox?phone=P                                   -> {messages:[{phone,via,text,time}]}   (the phone network)
// POST  account/phone/check {phone}                      -> {registered:false}          1 bad phone, 5 registered
// POST  account/phone/code {phone,via:"sms"|"call"}      -> {}  a new random 4-digit code goes to the outbox  1
// POST  account/phone/verify {phone,code}                -> {}                          1 wrong or expired code
// POST  account/userid/check {userid}                    -> {}                          1 not 3-16 letters/digits, 5 taken
// POST  account/signup {phone,code,userid,password,name?,avatar?,gender?,birthday?,email?,facebook_id?} -> SESSION  1, 5
// POST  account/signin {phone,password}                  -> SESSION                     4 wrong password, 6 no account
// POST  account/password/reset {phone,code,password}     -> {}                          1, 6
// POST  account/facebook/check {facebook_id}             -> {}                          5 account exists
// POST  account/facebook/signin {facebook_id}            -> SESSION                     6 no account
// POST* account/profile {name?,avatar?,gender?,birthday?("yyyy-MM-dd"),email?} -> {user:USER}  1
// GET*  users/search?q=Q                                 -> {users:[USER]}  by user name, name or phone
// GET*  friends                                          -> {friends:[USER]}
// POST* friends/remove {user_id}                         -> {}                          3 not a friend
// POST* friends/sync {contacts:[{name,phone}]}           -> {users:[USER]}  the app users among the numbers; kept for recommendations
// GET*  friends/recommendations                          -> {recommendations:[{user:USER,channel:"phone"}]}
// POST* friends/requests {to:uid|"+phone",name?}         -> {request:REQUEST}  to an unknown phone: an SMS invitation  1, 5
// GET*  friends/requests?box=received|sent               -> {requests:[REQUEST]}  the pending ones
// POST* friends/requests/<id>/accept|reject|later        -> {request:REQUEST}           3
// POST* contents {id?,type,content:"<body JSON>",recipients:[uid|"+phone"],expiration?(ms),privacy?,open_comments?} -> {content:CONTENT}  1, 5 id taken
// GET*  contents?offset=0&count=20                       -> {contents:[CONTENT],total}  sent to or by the user, newest first
// GET*  contents/<id>                                    -> {content:CONTENT}           3
// POST* contents/<id>/vote {answer}                      -> {content:CONTENT}           1, 3
// POST* contents/<id>/hide                               -> {}                          3
// POST* contents/<id>/forward {recipients:[uid|"+phone"]} -> {content:CONTENT}          1, 3
// POST* contents/<id>/delete {user_id?}                  -> {}  the author's: for everyone, or for one recipient  3
// GET*  contents/<id>/comments                           -> {entries:[COMMENT]}         3
// POST* contents/<id>/comments {id?,data,receiver?,open?} -> {comment:COMMENT}          1, 3, 5 id taken
// POST* contents/<id>/comments/delete {ids:[id]}         -> {deleted:[id]}              3
// POST* contents/<id>/mute {mute}                        -> {}                          3
// POST* contents/<id>/leave                              -> {}                          3
// POST* messages/outapp {phones:["+.."],text?,voice?:{duration},batch_id?,expiration?} -> {sent:n}  a chat message texted to each number  1
// GET*  notifications?since=0&count=50                   -> {notifications:[NOTE]}  oldest first
// POST* uploads {data:"<base64 bytes>"}               -> {url}  a picture kept in the server's store   1
// GET   uploads/<id>                                   -> the uploaded picture's bytes
// GET   version?number=N                                 -> {version:{number,name,change_log_oneline,change_log_detail,change_log_spotlight,double_check_before_downloading},url,upgrade_flag:"none"|"recommended"|"force",double_check_before_downloading}
// POST  logs {text}                                      -> {id}
// POST* push/token {token}                               -> {}  the device's push token, one per user  1
// GET*  push/token                                       -> {token}  the user's push token, "" when none
// GET   bing/v5.0/search?q&offset&count                  -> {_type:"SearchResponse",webPages:{totalEstimatedMatches,value:[{id,name,url,displayUrl,snippet}]}}
// GET   bing/v5.0/news/search?q&offset&count             -> {_type:"News",totalEstimatedMatches,value:[{id,name,url,description,category,datePublished,image:{thumbnail:{contentUrl}},provider:[{name}]}]}
// GET   bing/v5.0/news?Category&offset&count             -> as news/search, one category
// GET   bing/v5.0/news/trendingtopics?offset&count       -> as news/search, all news
// GET   bing/v5.0/images/search?q&offset&count           -> {totalEstimatedMatches,value:[{name,contentUrl,thumbnailUrl,width,height,encodingFormat}]}
// GET   v1/gifs/search?q&offset&limit                    -> {data:[{id,title,images:{downsized,fixed_width_downsampled:{url,width,height,size}}}],pagination:{total_count,count,offset}}
// GET   v1/gifs/trending?offset&limit                    -> as gifs/search, all GIFs
// POST  guggify {reqId?,sentence}                        -> {reqId,gif,mp4:"" (no videos),width,height}  the catalogue GIF that fits the words best
// GET   pages/<id> | web?q=Q | images/<id>.png?w= | gifs/<id>.gif?w= | download/<name>  -> a catalogue page, a results page, a picture, the release page
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.BackendData.Comment;
import stubserver.BackendData.Content;
import stubserver.BackendData.Note;
import stubserver.BackendData.Request;
import stubserver.BackendData.User;

public class BackendServer {
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;

    private final HttpServer server;
    private final ChatServer chatServer;
    private final BackendData data = new BackendData();
    private final Catalogue catalogue = new Catalogue();
    private final SecureRandom random = new SecureRandom();
    private ExecutorService executor;

    /** Thrown by an endpoint to answer {"code":code,"message":message}. */
    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: its path parts, query, body and the session user (null without a valid session). */
    private static class Call {
        String method;
        String[] path;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        String uid;

        String query(String key, String fallback) {
            String value = query.get(key);
            return value == null ? fallback : value;
        }

        int number(String key, int fallback) {
            try {
                return Integer.parseInt(query(key, String.valueOf(fallback)));
            } catch (NumberFormatException e) {
                throw new Failure(1, key + " is not a number");
            }
        }

        String string(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        String required(String key) {
            String value = string(key);
            if (value == null || value.isEmpty()) {
                throw new Failure(1, key + " is missing");
            }
            return value;
        }

        boolean is(String method, String... parts) {
            if (!method.equals(this.method) || parts.length != path.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].equals("*") && !parts[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /** Bytes to send as they are, with their content type. */
    private static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public BackendServer(int port, ChatServer chatServer) throws IOException {
        this.chatServer = chatServer;
        // The server listens only on the loopback address, so only programs on the same machine
        // can reach it, unlike a backend served over the network.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the app's requests go to, with a trailing "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void start() {
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** Publishes a new app version, which version answers compare the client's number with. */
    public void release(int number, String name, String changeLog, int minimum) {
        release(number, name, changeLog, minimum, false);
    }

    /** Publishes a new app version whose download the client asks about again first (doubleCheck). */
    public void release(int number, String name, String changeLog, int minimum, boolean doubleCheck) {
        data.release(number, name, changeLog, minimum, doubleCheck);
    }

    /** The log texts the app uploaded (POST logs), oldest first. */
    public List<String> uploadedLogs() {
        synchronized (data) {
            List<String> texts = new ArrayList<>();
            for (JsonObject entry : data.logs) {
                texts.add(entry.get("text").getAsString());
            }
            return texts;
        }
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Call call = read(exchange);
            synchronized (data) {
                answer = route(call);
            }
            if (answer == null) {
                status = 404;
                answer = failure(3, "no such endpoint");
            } else if (answer instanceof JsonObject && !((JsonObject) answer).has("code")) {
                JsonObject ok = new JsonObject();
                ok.addProperty("code", 0);
                for (Map.Entry<String, JsonElement> e : ((JsonObject) answer).entrySet()) {
                    ok.add(e.getKey(), e.getValue());
                }
                answer = ok;
            }
        } catch (Failure f) {
            answer = failure(f.code, f.getMessage());
        } catch (RuntimeException e) {
            answer = failure(1, "bad request: " + e);
        }
        Raw raw = answer instanceof Raw ? (Raw) answer
                : new Raw("application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        exchange.sendResponseHeaders(status, raw.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    private static JsonObject failure(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        call.path = path.isEmpty() ? new String[0] : path.split("/+");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                call.query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement body = JsonParser.parseString(text);
                if (!body.isJsonObject()) {
                    throw new Failure(1, "the body is not a JSON object");
                }
                call.body = body.getAsJsonObject();
            }
        }
        String token = exchange.getRequestHeaders().getFirst("x-se-token");
        String uid = exchange.getRequestHeaders().getFirst("x-se-uid");
        synchronized (data) {
            if (token != null && uid != null && uid.equals(data.sessions.get(token))) {
                call.uid = uid;
                String place = exchange.getRequestHeaders().getFirst("x-se-location");
                if (place != null) {
                    data.users.get(uid).latitude = Double.valueOf(place.split(",")[0]);
                    data.users.get(uid).longitude = Double.valueOf(place.split(",")[1]);
                }
            }
        }
        return call;
    }

    private Object route(Call c) {
        if (c.path.length == 0) {
            return null;
        }
        switch (c.path[0]) {
            case "outbox":
                return c.is("GET", "outbox") ? outbox(c) : null;
            case "account":
                return account(c);
            case "version":
                return c.is("GET", "version") ? version(c) : null;
            case "download":
                return c.is("GET", "download", "*") ? html("<!DOCTYPE html><html><body><h1>" + data.version.get("name").getAsString() + "</h1><p>"
                        + data.version.get("change_log_detail").getAsString() + "</p></body></html>") : null;
            case "logs":
                return c.is("POST", "logs") ? log(c) : null;
            case "push":
                if (c.uid == null) {
                    throw new Failure(2, "sign in first");
                }
                return pushToken(c);
            case "bing":
            case "v1":
            case "guggify":
            case "pages":
            case "web":
            case "images":
            case "gifs":
                return search(c);
            case "uploads":
                return upload(c);
            case "users":
            case "friends":
            case "contents":
            case "notifications":
            case "messages":
                if (c.uid == null) {
                    throw new Failure(2, "sign in first");
                }
                if (c.is("POST", "messages", "outapp")) {
                    return outAppMessage(c);
                }
                return c.path[0].equals("contents") ? contents(c) : social(c);
            default:
                return null;
        }
    }

    // ---- pictures

    private Object upload(Call c) {
        if (c.is("GET", "uploads", "*")) {
            byte[] bytes = data.uploads.get(c.path[1]);
            return bytes == null ? null : new Raw("image/" + (bytes.length > 3 && bytes[1] == 'P' ? "png" : "jpeg"), bytes);
        }
        if (!c.is("POST", "uploads")) {
            return null;
        }
        if (c.uid == null) {
            throw new Failure(2, "sign in first");
        }
        byte[] bytes;
        try {
            bytes = java.util.Base64.getDecoder().decode(c.required("data"));
        } catch (IllegalArgumentException e) {
            throw new Failure(1, "data is not base64");
        }
        String id = "u" + (data.uploads.size() + 1);
        data.uploads.put(id, bytes);
        JsonObject o = new JsonObject();
        o.addProperty("url", getBaseUrl() + "uploads/" + id);
        return o;
    }

    // ---- accounts

    private Object account(Call c) {
        if (c.is("POST", "account", "phone", "check")) {
            if (data.userByPhone(phone(c)) != null) {
                throw new Failure(5, "this phone number is registered");
            }
            JsonObject o = new JsonObject();
            o.addProperty("registered", false);
            return o;
        }
        if (c.is("POST", "account", "phone", "code")) {
            String phone = phone(c);
            String via = c.required("via");
            if (!via.equals("sms") && !via.equals("call")) {
                throw new Failure(1, "via is sms or call");
            }
            BackendData.Code code = new BackendData.Code();
            code.code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
            code.expires = System.currentTimeMillis() + CODE_LIFETIME;
            data.codes.put(phone, code);
            send(phone, via, "Your verification code is " + code.code);
            return new JsonObject();
        }
        if (c.is("POST", "account", "phone", "verify")) {
            checkCode(phone(c), c.required("code"));
            return new JsonObject();
        }
        if (c.is("POST", "account", "userid", "check")) {
            freeUserId(c.required("userid"));
            return new JsonObject();
        }
        if (c.is("POST", "account", "signup")) {
            return signUp(c);
        }
        if (c.is("POST", "account", "signin")) {
            User user = data.userByPhone(phone(c));
            if (user == null) {
                throw new Failure(6, "no account with this phone number");
            }
            if (!user.password.equals(c.required("password"))) {
                throw new Failure(4, "wrong password");
            }
            return session(user);
        }
        if (c.is("POST", "account", "password", "reset")) {
            String phone = phone(c);
            User user = data.userByPhone(phone);
            if (user == null) {
                throw new Failure(6, "no account with this phone number");
            }
            String password = password(c);
            checkCode(phone, c.required("code"));
            data.codes.remove(phone);
            user.password = password;
            return new JsonObject();
        }
        if (c.is("POST", "account", "facebook", "check")) {
            if (data.userByFacebook(c.required("facebook_id")) != null) {
                throw new Failure(5, "an account has this Facebook id");
            }
            return new JsonObject();
        }
        if (c.is("POST", "account", "facebook", "signin")) {
            User user = data.userByFacebook(c.required("facebook_id"));
            if (user == null) {
                throw new Failure(6, "no account with this Facebook id");
            }
            return session(user);
        }
        if (c.is("POST", "account", "profile")) {
            if (c.uid == null) {
                throw new Failure(2, "sign in first");
            }
            User user = data.users.get(c.uid);
            applyProfile(user, c);
            JsonObject o = new JsonObject();
            o.add("user", data.userJson(user));
            return o;
        }
        return null;
    }

    private JsonObject signUp(Call c) {
        String phone = phone(c);
        if (data.userByPhone(phone) != null) {
            throw new Failure(5, "this phone number is registered");
        }
        String userId = c.required("userid");
        freeUserId(userId);
        String password = password(c);
        String facebook = c.string("facebook_id");
        if (facebook != null && data.userByFacebook(facebook) != null) {
            throw new Failure(5, "an account has this Facebook id");
        }
        User user = new User();
        user.name = "";
        applyProfile(user, c);
        checkCode(phone, c.required("code"));
        data.codes.remove(phone);

        user.id = data.nextId("");
        user.userId = userId;
        user.phone = phone;
        user.password = password;
        user.facebook = facebook;
        user.registry = System.currentTimeMillis();
        user.chatToken = UUID.randomUUID().toString();
        data.users.put(user.id, user);

        // invitations sent to this phone before it had an account
        for (Request request : data.requests.values()) {
            if (phone.equals(request.toPhone) && request.to == null) {
                request.to = user.id;
                user.invitedTimes++;
                data.addNote(user.id, "friend_request", request.id, request.from, "", BackendData.shownName(data.users.get(request.from)));
            }
        }
        for (Content content : new ArrayList<>(data.contents.values())) {
            int at = content.recipients.indexOf(phone);
            if (at >= 0) {
                content.recipients.set(at, user.id);
                if (!content.deleted && pending(content.authorId, user.id) == null) {
                    Request request = newRequest(content.authorId, user.id, 4, "phone");
                    request.contentId = content.id;
                    user.invitedTimes++;
                }
            }
        }
        return session(user);
    }

    private void applyProfile(User user, Call c) {
        String name = c.string("name");
        String avatar = c.string("avatar");
        String gender = c.string("gender");
        String birthday = c.string("birthday");
        String email = c.string("email");
        if (gender != null && !gender.equals("male") && !gender.equals("female")) {
            throw new Failure(1, "gender is male or female");
        }
        if (birthday != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            format.setLenient(false);
            try {
                format.parse(birthday);
            } catch (ParseException e) {
                throw new Failure(1, "birthday is yyyy-MM-dd");
            }
        }
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(1, "not an email address");
        }
        if (name != null) {
            user.name = name.trim();
        }
        if (avatar != null) {
            user.avatar = avatar;
        }
        if (gender != null) {
            user.gender = gender;
        }
        if (birthday != null) {
            user.birth = birthday;
        }
        if (email != null) {
            user.email = email;
        }
    }

    private JsonObject session(User user) {
        String token = UUID.randomUUID().toString();
        data.sessions.put(token, user.id);
        if (chatServer != null) {
            chatServer.allow(user.id, user.chatToken);
        }
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("uid", user.id);
        o.add("user", data.userJson(user));
        o.addProperty("chat_app", "co.s12e.one");
        o.addProperty("chat_token", user.chatToken);
        JsonArray servers = new JsonArray();
        if (chatServer != null) {
            servers.add("http://127.0.0.1:" + chatServer.getPort());
        }
        o.add("chat_servers", servers);
        o.addProperty("invited_times", user.invitedTimes);
        o.addProperty("invites_sent_num", user.invitesSent);
        return o;
    }

    /** The phone of the call in "+digits" form. */
    private static String phone(Call c) {
        return phone(c.required("phone"));
    }

    private static String phone(String text) {
        String digits = text.replaceAll("[\\s().-]", "");
        if (!digits.matches("\\+?\\d{6,15}")) {
            throw new Failure(1, "not a phone number: " + text);
        }
        return digits.startsWith("+") ? digits : "+" + digits;
    }

    private static String password(Call c) {
        String password = c.required("password");
        if (password.length() < 4 || password.length() > 16) {
            throw new Failure(1, "the password has 4 to 16 characters");
        }
        return password;
    }

    private void freeUserId(String userId) {
        if (!userId.matches("[A-Za-z0-9]{3,16}")) {
            throw new Failure(1, "the user name has 3 to 16 letters or digits");
        }
        if (data.userByName(userId) != null) {
            throw new Failure(5, "this user name is taken");
        }
    }

    private void checkCode(String phone, String code) {
        BackendData.Code issued = data.codes.get(phone);
        if (issued == null || issued.expires < System.currentTimeMillis()) {
            throw new Failure(1, "no valid code for this phone number: ask for a new one");
        }
        if (!issued.code.equals(code)) {
            throw new Failure(1, "wrong code");
        }
    }

    /** Puts a text into the outbox of the phone network. */
    private void send(String phone, String via, String text) {
        // Codes and invitations only land in this in-memory outbox, and tests read them back with
        // GET outbox. No SMS is sent and no phone is called, even when via is "call", unlike a
        // phone network that delivers them.
        List<JsonObject> messages = data.outbox.get(phone);
        if (messages == null) {
            messages = new ArrayList<>();
            data.outbox.put(phone, messages);
        }
        JsonObject message = new JsonObject();
        message.addProperty("phone", phone);
        message.addProperty("via", via);
        message.addProperty("text", text);
        message.addProperty("time", System.currentTimeMillis());
        messages.add(message);
    }

    /** A chat message to people outside the app: each number gets it as a text. */
    private JsonObject outAppMessage(Call c) {
        String sender = BackendData.shownName(data.users.get(c.uid));
        String text = c.body.has("text") ? sender + ": " + c.body.get("text").getAsString()
                : c.body.has("voice") ? sender + " sent you a voice message." : null;
        JsonArray phones = c.body.getAsJsonArray("phones");
        if (text == null || phones == null || phones.size() == 0) {
            throw new Failure(1, "a text or a voice message, and phone numbers");
        }
        for (JsonElement phone : phones) {
            send(phone(phone.getAsString()), "sms", text + " Get the app and sign up with this number to answer.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("sent", phones.size());
        return o;
    }

    private JsonObject outbox(Call c) {
        List<JsonObject> messages = data.outbox.get(phone(c.query("phone", "")));
        JsonArray list = new JsonArray();
        if (messages != null) {
            for (JsonObject message : messages) {
                list.add(message);
            }
        }
        JsonObject o = new JsonObject();
        o.add("messages", list);
        return o;
    }

    // ---- users, friends, friend requests, notifications

    private Object social(Call c) {
        User me = data.users.get(c.uid);
        if (c.is("GET", "users", "search")) {
            String q = c.query("q", "").trim().toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (User user : data.users.values()) {
                if (!q.isEmpty() && user != me && (user.userId.toLowerCase(Locale.ROOT).contains(q)
                        || user.name.toLowerCase(Locale.ROOT).contains(q) || user.phone.equals(q) || user.phone.equals("+" + q))) {
                    found.add(data.userJson(user));
                }
            }
            return with("users", found);
        }
        if (c.is("GET", "friends")) {
            JsonArray friends = new JsonArray();
            for (User user : data.users.values()) {
                if (me.friends.contains(user.id)) {
                    friends.add(data.userJson(user));
                }
            }
            return with("friends", friends);
        }
        if (c.is("POST", "friends", "remove")) {
            String other = c.required("user_id");
            if (!me.friends.remove(other)) {
                throw new Failure(3, "not a friend");
            }
            data.users.get(other).friends.remove(me.id);
            return new JsonObject();
        }
        if (c.is("POST", "friends", "sync")) {
            JsonArray found = new JsonArray();
            for (JsonElement contact : c.body.getAsJsonArray("contacts")) {
                try {
                    String phone = phone(contact.getAsJsonObject().get("phone").getAsString());
                    me.addressBook.add(phone);
                    User user = data.userByPhone(phone);
                    if (user != null && user != me) {
                        found.add(data.userJson(user));
                    }
                } catch (Failure notAPhone) {
                    // address books hold other things too
                }
            }
            return with("users", found);
        }
        if (c.is("GET", "friends", "recommendations")) {
            JsonArray list = new JsonArray();
            for (User user : data.users.values()) {
                if (user != me && !me.friends.contains(user.id) && pending(me.id, user.id) == null
                        && pending(user.id, me.id) == null
                        && (me.addressBook.contains(user.phone) || user.addressBook.contains(me.phone))) {
                    JsonObject item = new JsonObject();
                    item.add("user", data.userJson(user));
                    item.addProperty("channel", "phone");
                    list.add(item);
                }
            }
            return with("recommendations", list);
        }
        if (c.is("POST", "friends", "requests")) {
            return with("request", data.requestJson(sendRequest(me, c.required("to"), c.string("name")), me.id));
        }
        if (c.is("GET", "friends", "requests")) {
            boolean sent = c.query("box", "received").equals("sent");
            JsonArray list = new JsonArray();
            for (Request request : data.requests.values()) {
                if (request.state == BackendData.STATE_PENDING && me.id.equals(sent ? request.from : request.to)) {
                    list.add(data.requestJson(request, me.id));
                }
            }
            return with("requests", list);
        }
        if (c.is("POST", "friends", "requests", "*", "*")) {
            Request request = data.requests.get(c.path[2]);
            if (request == null || !me.id.equals(request.to) || request.state != BackendData.STATE_PENDING) {
                throw new Failure(3, "no such pending request to you");
            }
            long now = System.currentTimeMillis();
            switch (c.path[3]) {
                case "accept":
                    befriend(request);
                    break;
                case "reject":
                    request.state = BackendData.STATE_REJECTED;
                    request.update = now;
                    break;
                case "later":
                    request.later = now;
                    request.update = now;
                    break;
                default:
                    return null;
            }
            return with("request", data.requestJson(request, me.id));
        }
        if (c.is("GET", "notifications")) {
            long since = c.number("since", 0);
            int count = c.number("count", 50);
            JsonArray list = new JsonArray();
            List<Note> notes = data.notes.get(me.id);
            if (notes != null) {
                for (Note note : notes) {
                    if (note.id > since && list.size() < count) {
                        list.add(BackendData.noteJson(note));
                    }
                }
            }
            return with("notifications", list);
        }
        return null;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private Request pending(String from, String to) {
        for (Request request : data.requests.values()) {
            if (request.state == BackendData.STATE_PENDING && from.equals(request.from) && to.equals(request.to)) {
                return request;
            }
        }
        return null;
    }

    private Request newRequest(String from, String to, int type, String channel) {
        Request request = new Request();
        request.id = data.nextId("r");
        request.from = from;
        request.to = to;
        request.type = type;
        request.channel = channel;
        request.create = request.update = System.currentTimeMillis();
        data.requests.put(request.id, request);
        if (to != null) {
            data.addNote(to, "friend_request", request.id, from, "", BackendData.shownName(data.users.get(from)));
        }
        return request;
    }

    private Request sendRequest(User me, String to, String name) {
        User target = to.startsWith("+") ? data.userByPhone(phone(to)) : data.users.get(to);
        if (target == null && !to.startsWith("+")) {
            throw new Failure(1, "no such user: " + to);
        }
        if (target == me) {
            throw new Failure(1, "that is you");
        }
        if (target == null) {
            String phone = phone(to);
            for (Request request : data.requests.values()) {
                if (request.state == BackendData.STATE_PENDING && me.id.equals(request.from) && phone.equals(request.toPhone)) {
                    return request;
                }
            }
            Request request = newRequest(me.id, null, 3, "phone");
            request.toPhone = phone;
            request.name = name == null ? phone : name;
            me.invitesSent++;
            send(phone, "sms", BackendData.shownName(me) + " invites you to be friends. Get the app and sign up with this number.");
            return request;
        }
        if (me.friends.contains(target.id)) {
            throw new Failure(5, "already friends");
        }
        Request theirs = pending(target.id, me.id);
        if (theirs != null) {
            befriend(theirs);
            return theirs;
        }
        Request mine = pending(me.id, target.id);
        return mine != null ? mine : newRequest(me.id, target.id, to.startsWith("+") ? 1 : 0, to.startsWith("+") ? "phone" : "inapp");
    }

    private void befriend(Request request) {
        request.state = BackendData.STATE_ACCEPTED;
        request.update = System.currentTimeMillis();
        data.users.get(request.from).friends.add(request.to);
        data.users.get(request.to).friends.add(request.from);
        data.addNote(request.from, "friend_accept", request.to, request.to, "", BackendData.shownName(data.users.get(request.to)));
    }

    // ---- contents and comments

    private Object contents(Call c) {
        User me = data.users.get(c.uid);
        if (c.is("POST", "contents")) {
            return with("content", json(post(me, c), me.id));
        }
        if (c.is("GET", "contents")) {
            List<Content> feed = new ArrayList<>();
            for (Content content : data.contents.values()) {
                if (visible(content, me.id) && !content.hiddenBy.contains(me.id)) {
                    feed.add(content);
                }
            }
            Collections.sort(feed, new Comparator<Content>() {
                @Override
                public int compare(Content a, Content b) {
                    return Long.compare(b.create, a.create);
                }
            });
            JsonArray list = new JsonArray();
            for (Content content : Catalogue.page(feed, c.number("offset", 0), c.number("count", 20))) {
                list.add(json(content, me.id));
            }
            JsonObject o = with("contents", list);
            o.addProperty("total", feed.size());
            return o;
        }
        if (c.path.length < 2) {
            return null;
        }
        Content content = data.contents.get(c.path[1]);
        if (content == null || !visible(content, me.id)) {
            throw new Failure(3, "no such content");
        }
        if (c.is("GET", "contents", "*")) {
            return with("content", json(content, me.id));
        }
        if (c.is("POST", "contents", "*", "vote")) {
            vote(content, me, c);
            return with("content", json(content, me.id));
        }
        if (c.is("POST", "contents", "*", "hide")) {
            content.hiddenBy.add(me.id);
            return new JsonObject();
        }
        if (c.is("POST", "contents", "*", "forward")) {
            addRecipients(content, me, c.body.getAsJsonArray("recipients"));
            return with("content", json(content, me.id));
        }
        if (c.is("POST", "contents", "*", "delete")) {
            deleteContent(content, me, c.string("user_id"));
            return new JsonObject();
        }
        if (c.is("GET", "contents", "*", "comments")) {
            JsonArray list = new JsonArray();
            for (Comment comment : data.comments.values()) {
                if (comment.contentId.equals(content.id) && canSee(comment, content, me.id)) {
                    list.add(data.commentJson(comment, me.id));
                }
            }
            return with("entries", list);
        }
        if (c.is("POST", "contents", "*", "comments")) {
            return with("comment", data.commentJson(comment(content, me, c), me.id));
        }
        if (c.is("POST", "contents", "*", "comments", "delete")) {
            return with("deleted", deleteComments(content, me, c.body.getAsJsonArray("ids")));
        }
        if (c.is("POST", "contents", "*", "mute")) {
            if (!c.body.has("mute") || c.body.get("mute").getAsBoolean()) {
                content.mutedBy.add(me.id);
            } else {
                content.mutedBy.remove(me.id);
            }
            return new JsonObject();
        }
        if (c.is("POST", "contents", "*", "leave")) {
            if (!content.openComments || me.id.equals(content.authorId)) {
                throw new Failure(3, "no group discussion to leave");
            }
            content.leftBy.add(me.id);
            return new JsonObject();
        }
        return null;
    }

    /** Sent by or to the user, not deleted and not expired. */
    private static boolean visible(Content content, String uid) {
        return !content.deleted && (content.expire == 0 || content.expire > System.currentTimeMillis())
                && (uid.equals(content.authorId) || content.recipients.contains(uid));
    }

    private JsonObject json(Content content, String viewer) {
        int count = 0;
        for (Comment comment : data.comments.values()) {
            if (comment.contentId.equals(content.id) && canSee(comment, content, viewer)) {
                count++;
            }
        }
        return data.contentJson(content, viewer, count);
    }

    private Content post(User me, Call c) {
        Content content = new Content();
        String id = c.string("id");
        if (id != null && data.contents.containsKey(id)) {
            throw new Failure(5, "a content has this id");
        }
        content.id = id != null && !id.isEmpty() ? id : data.nextId("c");
        content.authorId = me.id;
        content.type = c.required("type");
        JsonElement body = c.body.get("content");
        try {
            content.body = body.isJsonObject() ? body.getAsJsonObject() : JsonParser.parseString(body.getAsString()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(1, "content is not a JSON object");
        }
        switch (content.type) {
            case "poll":
                JsonArray options = content.body.getAsJsonArray("options");
                if (options == null || options.size() == 0 || options.size() > 4 || !content.body.has("desc")) {
                    throw new Failure(1, "a poll has a desc and 1 to 4 options");
                }
                break;
            case "link":
                JsonObject page = catalogue.pageByUrl(getBaseUrl(), content.body.has("url") ? content.body.get("url").getAsString() : null);
                if (page != null) {
                    content.body.addProperty("title", page.get("title").getAsString());
                    content.body.addProperty("site", page.get("site").getAsString());
                    JsonArray images = new JsonArray();
                    images.add(getBaseUrl() + "images/" + page.get("image").getAsString() + ".png");
                    content.body.add("images", images);
                }
                break;
            case "text":
            case "image":
                break;
            default:
                throw new Failure(1, "type is poll, text, image or link");
        }
        content.privacy = c.body.has("privacy") ? c.body.get("privacy").getAsInt() : 0;
        if (content.privacy < 0 || content.privacy > 2) {
            throw new Failure(1, "privacy is 0, 1 or 2");
        }
        content.openComments = c.body.has("open_comments") && c.body.get("open_comments").getAsBoolean();
        content.create = System.currentTimeMillis();
        long expiration = c.body.has("expiration") ? c.body.get("expiration").getAsLong() : 0;
        content.expire = expiration > 0 ? content.create + expiration : 0;
        JsonArray recipients = c.body.getAsJsonArray("recipients");
        if (recipients == null || recipients.size() == 0) {
            throw new Failure(1, "recipients are missing");
        }
        data.contents.put(content.id, content);
        try {
            addRecipients(content, me, recipients);
        } catch (Failure f) {
            data.contents.remove(content.id);
            throw f;
        }
        return content;
    }

    /** Adds user ids and phone numbers to the recipients; a phone of an account counts as its user. */
    private void addRecipients(Content content, User me, JsonArray recipients) {
        if (recipients == null) {
            throw new Failure(1, "recipients are missing");
        }
        List<String> added = new ArrayList<>();
        for (JsonElement element : recipients) {
            String to = element.getAsString();
            User user = to.startsWith("+") ? data.userByPhone(phone(to)) : data.users.get(to);
            if (user == null && !to.startsWith("+")) {
                throw new Failure(1, "no such user: " + to);
            }
            String recipient = user != null ? user.id : phone(to);
            if (!recipient.equals(content.authorId) && !content.recipients.contains(recipient) && !added.contains(recipient)) {
                added.add(recipient);
            }
        }
        for (String recipient : added) {
            content.recipients.add(recipient);
            if (recipient.startsWith("+")) {
                send(recipient, "sms", BackendData.shownName(me) + " sent you a " + content.type
                        + ". Get the app and sign up with this number to see it.");
            } else {
                data.addNote(recipient, "targeted_feed", content.id, me.id, content.id, BackendData.shownName(me));
            }
        }
    }

    private void vote(Content content, User me, Call c) {
        if (!"poll".equals(content.type)) {
            throw new Failure(1, "not a poll");
        }
        int options = content.body.getAsJsonArray("options").size();
        String text = c.required("answer");
        int answer;
        try {
            answer = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Failure(1, "answer is a number");
        }
        // one option: 0 = no, 1 = yes; several: 1..n for option 1..n
        if (options == 1 ? answer < 0 || answer > 1 : answer < 1 || answer > options) {
            throw new Failure(1, "no such answer: " + answer);
        }
        content.votes.put(me.id, answer);
        if (!me.id.equals(content.authorId)) {
            data.addNote(content.authorId, "friends_vote", content.id, me.id, content.id, BackendData.shownName(me));
        }
    }

    private void deleteContent(Content content, User me, String recipient) {
        if (!me.id.equals(content.authorId)) {
            throw new Failure(3, "not your content");
        }
        if (recipient != null) {
            if (!content.recipients.remove(recipient)) {
                throw new Failure(3, "not a recipient: " + recipient);
            }
            if (!recipient.startsWith("+")) {
                data.addNote(recipient, "delete_feed", content.id, me.id, content.id, BackendData.shownName(me));
            }
            return;
        }
        content.deleted = true;
        for (String r : content.recipients) {
            if (!r.startsWith("+")) {
                data.addNote(r, "delete_feed", content.id, me.id, content.id, BackendData.shownName(me));
            }
        }
    }

    /** Private comments are seen by their two sides, open ones by every member still in the group. */
    private static boolean canSee(Comment comment, Content content, String uid) {
        if (comment.open) {
            return !content.leftBy.contains(uid);
        }
        return uid.equals(comment.authorId) || uid.equals(comment.receiverId);
    }

    private Comment comment(Content content, User me, Call c) {
        Comment comment = new Comment();
        String id = c.string("id");
        if (id != null && data.comments.containsKey(id)) {
            throw new Failure(5, "a comment has this id");
        }
        comment.id = id != null && !id.isEmpty() ? id : data.nextId("m");
        comment.contentId = content.id;
        comment.authorId = me.id;
        comment.text = c.required("data");
        comment.open = c.body.has("open") && c.body.get("open").getAsBoolean();
        comment.create = System.currentTimeMillis();
        List<String> notify = new ArrayList<>();
        if (comment.open) {
            if (!content.openComments || content.leftBy.contains(me.id)) {
                throw new Failure(3, "no group discussion to comment in");
            }
            comment.receiverId = "";
            notify.add(content.authorId);
            notify.addAll(content.recipients);
        } else if (me.id.equals(content.authorId)) {
            comment.receiverId = c.required("receiver");
            if (!content.recipients.contains(comment.receiverId) || comment.receiverId.startsWith("+")) {
                throw new Failure(1, "the receiver is not a recipient in the app");
            }
            notify.add(comment.receiverId);
        } else {
            comment.receiverId = content.authorId;
            notify.add(content.authorId);
        }
        data.comments.put(comment.id, comment);
        for (String uid : notify) {
            if (!uid.equals(me.id) && !uid.startsWith("+") && !content.leftBy.contains(uid) && !content.mutedBy.contains(uid)) {
                data.addNote(uid, comment.open ? "new_open_comment" : "new_comment", comment.id, me.id, content.id, comment.text);
            }
        }
        return comment;
    }

    /** Deletes the comments if the user may delete each (own ones; all on own content), else none. */
    private JsonArray deleteComments(Content content, User me, JsonArray ids) {
        if (ids == null || ids.size() == 0) {
            throw new Failure(1, "ids are missing");
        }
        List<Comment> doomed = new ArrayList<>();
        for (JsonElement id : ids) {
            Comment comment = data.comments.get(id.getAsString());
            if (comment == null || !comment.contentId.equals(content.id)
                    || !(me.id.equals(comment.authorId) || me.id.equals(content.authorId))) {
                throw new Failure(3, "not a comment you may delete: " + id.getAsString());
            }
            doomed.add(comment);
        }
        JsonArray deleted = new JsonArray();
        for (Comment comment : doomed) {
            data.comments.remove(comment.id);
            deleted.add(comment.id);
            List<String> notify = new ArrayList<>();
            if (comment.open) {
                notify.add(content.authorId);
                notify.addAll(content.recipients);
            } else {
                notify.add(comment.authorId);
                notify.add(comment.receiverId);
            }
            for (String uid : notify) {
                if (!uid.equals(me.id) && !uid.startsWith("+") && !content.leftBy.contains(uid)) {
                    data.addNote(uid, comment.open ? "open_comment_deleted" : "comment_deleted", comment.id, me.id, content.id, "");
                }
            }
        }
        return deleted;
    }

    // ---- version, logs

    private JsonObject version(Call c) {
        int number = c.number("number", 0);
        int latest = data.version.get("number").getAsInt();
        JsonObject o = new JsonObject();
        o.add("version", data.version.deepCopy());
        o.addProperty("url", getBaseUrl() + "download/" + data.version.get("name").getAsString());
        o.addProperty("upgrade_flag", number >= latest ? "none" : number < data.minimumVersion ? "force" : "recommended");
        o.add("double_check_before_downloading", data.version.get("double_check_before_downloading"));
        return o;
    }

    private JsonObject pushToken(Call c) {
        JsonObject o = new JsonObject();
        if (c.is("POST", "push", "token")) {
            data.pushTokens.put(c.uid, c.required("token"));
            return o;
        }
        if (!c.is("GET", "push", "token")) {
            return null;
        }
        o.addProperty("token", data.pushTokens.getOrDefault(c.uid, ""));
        return o;
    }

    private JsonObject log(Call c) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", data.nextId("log"));
        entry.addProperty("uid", c.uid);
        entry.addProperty("text", c.required("text"));
        entry.addProperty("time", System.currentTimeMillis());
        data.logs.add(entry);
        JsonObject o = new JsonObject();
        o.addProperty("id", entry.get("id").getAsString());
        return o;
    }

    // ---- search

    private Object search(Call c) {
        String base = getBaseUrl();
        String q = c.query("q", "");
        if (c.is("GET", "bing", "v5.0", "search")) {
            // Web results come only from the fixed local Catalogue, not from the web as the Bing
            // Web Search API's do. Here totalEstimatedMatches is the exact number of catalogue
            // entries that match, not an estimate.
            List<JsonObject> found = Catalogue.search(catalogue.web, q);
            JsonArray value = new JsonArray();
            for (JsonObject entry : Catalogue.page(found, c.number("offset", 0), c.number("count", 10))) {
                value.add(Catalogue.webPage(base, entry));
            }
            JsonObject pages = new JsonObject();
            pages.addProperty("totalEstimatedMatches", found.size());
            pages.add("value", value);
            JsonObject o = new JsonObject();
            o.addProperty("_type", "SearchResponse");
            o.add("webPages", pages);
            return o;
        }
        if (c.is("GET", "bing", "v5.0", "news", "search") || c.is("GET", "bing", "v5.0", "news")
                || c.is("GET", "bing", "v5.0", "news", "trendingtopics")) {
            List<JsonObject> found;
            if (c.path.length == 3) {
                String category = c.query("Category", "");
                found = new ArrayList<>();
                for (JsonObject entry : catalogue.news) {
                    if (category.isEmpty() || entry.get("category").getAsString().equalsIgnoreCase(category)) {
                        found.add(entry);
                    }
                }
            } else {
                // News comes from the same fixed local catalogue, not from the live news feed
                // behind the Bing News API.
                found = Catalogue.search(catalogue.news, c.path[3].equals("search") ? q : "");
            }
            JsonArray value = new JsonArray();
            for (JsonObject entry : Catalogue.page(found, c.number("offset", 0), c.number("count", 10))) {
                value.add(Catalogue.newsArticle(base, entry));
            }
            JsonObject o = new JsonObject();
            o.addProperty("_type", "News");
            o.addProperty("totalEstimatedMatches", found.size());
            o.add("value", value);
            return o;
        }
        if (c.is("GET", "bing", "v5.0", "images", "search")) {
            // Image results come only from catalogue entries. Their pictures are drawn by this
            // server at images/<id>.png, rather than being pictures found on the web.
            List<JsonObject> found = Catalogue.search(catalogue.images, q);
            JsonArray value = new JsonArray();
            for (JsonObject entry : Catalogue.page(found, c.number("offset", 0), c.number("count", 21))) {
                value.add(Catalogue.image(base, entry));
            }
            JsonObject o = new JsonObject();
            o.addProperty("totalEstimatedMatches", found.size());
            o.add("value", value);
            return o;
        }
        if (c.is("GET", "v1", "gifs", "search") || c.is("GET", "v1", "gifs", "trending")) {
            // The search and trending answers both draw on the local catalogue's GIFs, not on
            // Giphy's library. The GIF files are drawn by this server at gifs/<id>.gif.
            List<JsonObject> found = Catalogue.search(catalogue.gifs, c.path[2].equals("search") ? q : "");
            int offset = c.number("offset", 0);
            JsonArray list = new JsonArray();
            for (JsonObject entry : Catalogue.page(found, offset, c.number("limit", 25))) {
                list.add(catalogue.gif(base, entry));
            }
            JsonObject pagination = new JsonObject();
            pagination.addProperty("total_count", found.size());
            pagination.addProperty("count", list.size());
            pagination.addProperty("offset", offset);
            JsonObject o = with("data", list);
            o.add("pagination", pagination);
            return o;
        }
        if (c.is("POST", "guggify")) {
            String reqId = c.string("reqId");
            return catalogue.guggify(base, reqId != null ? reqId : data.nextId("g"), c.required("sentence"));
        }
        if (c.is("GET", "pages", "*")) {
            JsonObject entry = Catalogue.byId(catalogue.web, c.path[1]);
            if (entry == null) {
                entry = Catalogue.byId(catalogue.news, c.path[1]);
            }
            return entry == null ? null : html(Catalogue.html(base, entry));
        }
        if (c.is("GET", "web")) {
            return html(catalogue.resultsHtml(base, q));
        }
        if ((c.is("GET", "images", "*") && c.path[1].endsWith(".png")) || (c.is("GET", "gifs", "*") && c.path[1].endsWith(".gif"))) {
            boolean png = c.path[0].equals("images");
            String id = c.path[1].substring(0, c.path[1].length() - 4);
            JsonObject entry = Catalogue.byId(png ? catalogue.images : catalogue.gifs, id);
            if (entry == null) {
                return null;
            }
            int width = Math.max(16, Math.min(1024, c.number("w", entry.get("width").getAsInt())));
            return png ? new Raw("image/png", catalogue.drawPng(entry, width)) : new Raw("image/gif", catalogue.drawGif(entry, width));
        }
        return null;
    }

    private static Raw html(String html) {
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
