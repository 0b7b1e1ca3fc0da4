/*
 * Stand-in for the site's server, which can't be had here: a plain JDK HTTP server on loopback
 * that keeps everything in memory, seeded from stub-data.json. It serves every LiveService
 * endpoint, the site's user profile (SiteApi), the users' avatars (one placeholder picture), the
 * signed-in user (/club/apiv1/me, by the session cookie), and the chat endpoints (/im/...) that
 * the IM replacement in stubs/ talks to.
 * The public methods are what the endpoints do, so a caller in the same process can also act as
 * another member of a room.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Each HTTP request goes through handle, which merges the query string and the form body into one
 * map (a body value replaces a query value with the same key), picks the method by path, and maps
 * NotFound to 404, Refused to 403 and any other runtime error to 400, always with an empty body.
 * The public methods synchronize on the one instance, so every map changes under a single lock.
 * Chat works by polling: send appends to each receiving session's inbox, and poll hands that inbox
 * out and empties it. Streams and rooms draw their numbers from the one counter nextId.
 */
public class StubServer {

    static class Site {
        String siteId;
        boolean live;
        List<String> phones = new ArrayList<>();
    }

    static class Avatar {
        String large;
        String tiny;
    }

    static class User {
        String userId;
        String nickyName;
        String signature;
        String mobile;
        String session;
        Avatar avatar;
    }

    public static class Stream {
        public String _id;
        public String siteId;
        public String streamName;
        public String pushUrl;
        public String pullUrl;
        public String RTMPPullUrl;
        public int status;
        public String ownerId;
        public String roomId;
    }

    static class Session {
        final String clientId;
        final String tag;
        boolean offline;
        final List<Map<String, Object>> inbox = new ArrayList<>();

        Session(String clientId, String tag) {
            this.clientId = clientId;
            this.tag = tag;
        }
    }

    static class Seed {
        List<Site> sites;
        List<User> users;
        List<Stream> streams;
    }

    /** The status that ack records when a broadcast stops; a stopped stream leaves the live list. */
    public static final int STATUS_STOPPED = 2;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Site> sites = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Stream> streams = new LinkedHashMap<>();
    /** Room id to the member ids that the live service reports. */
    private final Map<String, List<String>> rooms = new HashMap<>();
    /** Conversation id (the room id) to the sessions that joined it. */
    private final Map<String, Set<String>> conversations = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private int nextId = 1;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        try (InputStreamReader reader = new InputStreamReader(
                StubServer.class.getResourceAsStream("/stub-data.json"), StandardCharsets.UTF_8)) {
            Seed seed = gson.fromJson(reader, Seed.class);
            for (Site site : seed.sites) {
                sites.put(site.siteId, site);
            }
            for (User user : seed.users) {
                users.put(user.userId, user);
            }
            for (Stream stream : seed.streams) {
                // Seeded streams are created anew, so the seed's _id, streamName and URLs are
                // ignored; only siteId, status and ownerId are kept, and each stream gets a room.
                // With the counter at 1, the first seeded stream becomes stream-1 and its room
                // becomes room-2.
                Stream created = createStream(stream.siteId);
                created.status = stream.status;
                createRoom(stream.siteId, stream.ownerId, created.streamName);
            }
        }
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------- live service ----------------

    public synchronized Stream createStream(String siteId) {
        Stream stream = new Stream();
        stream._id = String.valueOf(nextId++);
        stream.siteId = siteId;
        stream.streamName = "stream-" + stream._id;
        stream.pushUrl = "rtmp://127.0.0.1/live/" + stream.streamName;
        stream.RTMPPullUrl = stream.pushUrl;
        stream.pullUrl = "http://127.0.0.1/live/" + stream.streamName + ".flv";
        streams.put(stream.streamName, stream);
        return stream;
    }

    public synchronized Map<String, Object> ack(String siteId, String streamName, String status) {
        Stream stream = stream(siteId, streamName);
        stream.status = Integer.parseInt(status);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("streamName", streamName);
        answer.put("status", stream.status);
        return answer;
    }

    public synchronized boolean validSite(String siteId) {
        Site site = sites.get(siteId);
        return site != null && site.live;
    }

    public synchronized boolean validPhone(String siteId, String phone) {
        Site site = sites.get(siteId);
        return site != null && site.phones.contains(phone);
    }

    /** The site's streams that have a chat room and have not stopped. */
    public synchronized List<Stream> liveList(String siteId) {
        List<Stream> list = new ArrayList<>();
        for (Stream stream : streams.values()) {
            if (stream.siteId.equals(siteId) && stream.roomId != null && stream.status != STATUS_STOPPED) {
                list.add(stream);
            }
        }
        return list;
    }

    /** Records the owner and a new room on the stream; the owner is the room's first member. */
    public synchronized Map<String, Object> createRoom(String siteId, String ownerId, String streamName) {
        Stream stream = stream(siteId, streamName);
        stream.ownerId = ownerId;
        stream.roomId = "room-" + nextId++;
        List<String> members = new ArrayList<>();
        members.add(ownerId);
        rooms.put(stream.roomId, members);
        conversations.put(stream.roomId, new LinkedHashSet<String>());
        return single("roomId", stream.roomId);
    }

    public synchronized List<String> members(String roomId) {
        return new ArrayList<>(room(roomId));
    }

    public synchronized void join(String roomId, String memberId) {
        List<String> members = room(roomId);
        if (!members.contains(memberId)) {
            members.add(memberId);
        }
    }

    public synchronized void leave(String roomId, String memberId) {
        room(roomId).remove(memberId);
    }

    private Stream stream(String siteId, String streamName) {
        Stream stream = streams.get(streamName);
        if (stream == null || !stream.siteId.equals(siteId)) {
            throw new NotFound("stream " + streamName);
        }
        return stream;
    }

    private List<String> room(String roomId) {
        List<String> members = rooms.get(roomId);
        if (members == null) {
            throw new NotFound("room " + roomId);
        }
        return members;
    }

    // ---------------- site ----------------

    /** The user's profile, with the avatar paths made into addresses on this server. */
    public synchronized Map<String, Object> profile(String userId) {
        User user = users.get(userId);
        if (user == null) {
            throw new NotFound("user " + userId);
        }
        Map<String, String> avatar = new LinkedHashMap<>();
        avatar.put("large", url() + user.avatar.large);
        avatar.put("tiny", url() + user.avatar.tiny);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("userId", user.userId);
        profile.put("nickyName", user.nickyName);
        profile.put("signature", user.signature);
        profile.put("avatar", avatar);
        return profile;
    }

    /** The user whose session cookie is in the Cookie header, with the mobile number. */
    public synchronized Map<String, Object> me(String cookieHeader) {
        for (String cookie : String.valueOf(cookieHeader).split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            for (User user : users.values()) {
                if (pair.length == 2 && pair[0].equals("session") && pair[1].equals(user.session)) {
                    Map<String, Object> me = new LinkedHashMap<>();
                    me.put("userId", user.userId);
                    me.put("nickyName", user.nickyName);
                    me.put("mobile", user.mobile);
                    return me;
                }
            }
        }
        throw new Refused("not signed in");
    }

    // ---------------- chat ----------------

    /** Opens a session; an open session of the same client id and tag goes offline. */
    public synchronized String openSession(String clientId, String tag) {
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            Session earlier = entry.getValue();
            if (!earlier.offline && earlier.clientId.equals(clientId) && earlier.tag.equals(tag)) {
                earlier.offline = true;
                leaveConversations(entry.getKey());
            }
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(clientId, tag));
        return token;
    }

    public synchronized void closeSession(String token) {
        sessions.remove(token);
        leaveConversations(token);
    }

    private void leaveConversations(String token) {
        for (Set<String> members : conversations.values()) {
            members.remove(token);
        }
    }

    public synchronized List<String> findConversations(String objectId) {
        List<String> found = new ArrayList<>();
        if (conversations.containsKey(objectId)) {
            found.add(objectId);
        }
        return found;
    }

    public synchronized void joinConversation(String token, String conversationId) {
        openedSession(token);
        Set<String> members = conversations.get(conversationId);
        if (members == null) {
            throw new NotFound("conversation " + conversationId);
        }
        members.add(token);
    }

    /** Delivers the text and attributes to every other member of the conversation. */
    public synchronized void send(String token, String conversationId, String text, JsonObject attrs) {
        Session sender = openedSession(token);
        Set<String> members = conversations.get(conversationId);
        if (members == null || !members.contains(token)) {
            throw new Refused("not a member of " + conversationId);
        }
        for (String member : members) {
            Session receiver = sessions.get(member);
            // The check compares client ids, so no session with the sender's client id gets the
            // message, even one that is a member. Receivers are looked up by token; a closed or
            // offline session's token has already been taken out of every conversation.
            if (!receiver.clientId.equals(sender.clientId)) {
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("conversationId", conversationId);
                message.put("from", sender.clientId);
                message.put("text", text);
                message.put("attrs", attrs);
                receiver.inbox.add(message);
            }
        }
    }

    /** The messages that came for the session since the last poll, and whether it went offline. */
    public synchronized Map<String, Object> poll(String token) {
        Session session = sessions.get(token);
        if (session == null) {
            throw new NotFound("session " + token);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("offline", session.offline);
        answer.put("messages", new ArrayList<>(session.inbox));
        session.inbox.clear();
        return answer;
    }

    private Session openedSession(String token) {
        Session session = sessions.get(token);
        if (session == null || session.offline) {
            throw new Refused("session is not open");
        }
        return session;
    }

    // ---------------- HTTP ----------------

    static class NotFound extends RuntimeException {
        NotFound(String what) {
            super(what);
        }
    }

    static class Refused extends RuntimeException {
        Refused(String why) {
            super(why);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/avatar/")) {
            // Every user's avatar is the same placeholder picture.
            byte[] picture = StubServer.class.getResourceAsStream("/avatar.png").readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
            return;
        }
        Object body = null;
        int code = 200;
        try {
            switch (path) {
                case "/live/store/stream/create": body = createStream(p.get("siteId")); break;
                case "/live/store/stream/ack": body = ack(p.get("siteId"), p.get("streamName"), p.get("status")); break;
                case "/live/store/zhibo/validSite": body = valid(validSite(p.get("siteId"))); break;
                case "/live/store/zhibo/validPhone": body = valid(validPhone(p.get("siteId"), p.get("phone"))); break;
                case "/live/store/stream/list": body = liveList(p.get("siteId")); break;
                case "/live/store/chat/room/create": body = createRoom(p.get("siteId"), p.get("ownerId"), p.get("streamName")); break;
                case "/live/store/chat/room/members": body = members(p.get("roomId")); break;
                case "/live/store/chat/room/join": join(p.get("roomId"), p.get("memberId")); break;
                case "/live/store/chat/room/leave": leave(p.get("roomId"), p.get("memberId")); break;
                case "/club/apiv1/me": body = me(exchange.getRequestHeaders().getFirst("Cookie")); break;
                case "/im/open": body = single("session", openSession(p.get("clientId"), p.get("tag"))); break;
                case "/im/close": closeSession(p.get("session")); body = new JsonObject(); break;
                case "/im/conversations": body = single("conversations", findConversations(p.get("objectId"))); break;
                case "/im/join": joinConversation(p.get("session"), p.get("conversationId")); body = new JsonObject(); break;
                case "/im/send":
                    send(p.get("session"), p.get("conversationId"), p.get("text"), gson.fromJson(p.get("attrs"), JsonObject.class));
                    body = new JsonObject();
                    break;
                case "/im/poll": body = poll(p.get("session")); break;
                default:
                    String[] parts = path.split("/");
                    // The user id is the fifth segment of the split path. For example,
                    // "/club/apiv1/users/42/info" splits into "", "club", "apiv1", "users", "42",
                    // "info", so parts[4] is "42".
                    if (path.matches("/club/apiv1/users/[^/]+/info")) {
                        body = profile(parts[4]);
                    } else {
                        throw new NotFound(path);
                    }
            }
        } catch (NotFound e) {
            code = 404;
        } catch (Refused e) {
            code = 403;
        } catch (RuntimeException e) {
            code = 400;
        }
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A length of -1 tells HttpExchange that there is no body. Requests that set no body, such
        // as join and leave, and every error response therefore reply with headers only.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static Map<String, Object> valid(boolean valid) {
        return single("valid", valid);
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }
}
