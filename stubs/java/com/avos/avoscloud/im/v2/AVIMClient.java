/*
 * Stand-in for the chat (IM) SDK, which no registry here serves. A client talks to the chat
 * endpoints (/im/...) of the server at ApplicationProxy's home URL: open starts a session, an
 * open client polls for the messages that the other members of its conversations send, and the
 * server takes a session over when the same client id and tag open again, which this client
 * reports as offline to the event handler that was set when it was made. Calls run in order on
 * one worker thread, which close ends; callbacks and messages arrive on the main thread, never
 * before the call returns.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;

public class AVIMClient {

    /** The code that onClientOffline gets when the session was taken over elsewhere. */
    public static final int CODE_SIGNED_IN_ELSEWHERE = 4111;
    private static final long POLL_INTERVAL_MS = 100;
    static final Gson gson = new Gson();
    private static volatile AVIMClientEventHandler clientEventHandler;

    final String clientId;
    private final String tag;
    private final AVIMClientEventHandler eventHandler;
    private final Map<String, AVIMConversation> conversations = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AVIMClient");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    volatile String session;

    interface Request {
        void run() throws Exception;
    }

    interface Done {
        void done(AVIMException e);
    }

    private AVIMClient(String clientId, String tag) {
        this.clientId = clientId;
        this.tag = tag;
        this.eventHandler = clientEventHandler;
    }

    /** No message cache is kept here, so there is nothing to turn on or off. */
    public static void setMessageQueryCacheEnable(boolean enable) {
    }

    public static void setClientEventHandler(AVIMClientEventHandler handler) {
        clientEventHandler = handler;
    }

    /** A new client each time: a second one for the same id and tag takes the session over when it opens. */
    public static AVIMClient getInstance(String clientId, String tag) {
        return new AVIMClient(clientId, tag);
    }

    public void open(final AVIMClientCallback callback) {
        call(() -> {
            session = post("/im/open", "clientId", clientId, "tag", tag).get("session").getAsString();
            final String mySession = session;
            Thread poller = new Thread(() -> poll(mySession), "AVIMClient-poll");
            poller.setDaemon(true);
            poller.start();
        }, e -> callback.done(this, e));
    }

    public void close(final AVIMClientCallback callback) {
        final String closing = session;
        session = null;
        call(() -> {
            if (closing != null) {
                post("/im/close", "session", closing);
            }
        }, e -> callback.done(this, e));
        worker.shutdown();
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    AVIMConversation conversation(String conversationId) {
        return conversations.computeIfAbsent(conversationId, id -> new AVIMConversation(this, id));
    }

    /** Runs the request on the worker and then hands its outcome to done on the main thread. */
    void call(final Request request, final Done done) {
        try {
            worker.execute(() -> {
                AVIMException error = null;
                try {
                    request.run();
                } catch (Exception e) {
                    error = e instanceof AVIMException ? (AVIMException) e : new AVIMException(e);
                }
                final AVIMException result = error;
                mainHandler.post(() -> done.done(result));
            });
        } catch (RejectedExecutionException e) {
            mainHandler.post(() -> done.done(new AVIMException("the client is closed")));
        }
    }

    private void poll(String mySession) {
        while (mySession.equals(session)) {
            try {
                JsonObject answer = post("/im/poll", "session", mySession);
                for (JsonElement element : answer.getAsJsonArray("messages")) {
                    final JsonObject json = element.getAsJsonObject();
                    final AVIMTextMessage message = new AVIMTextMessage();
                    message.setFrom(json.get("from").getAsString());
                    message.setText(json.has("text") ? json.get("text").getAsString() : null);
                    message.setAttrs(gson.<Map<String, Object>>fromJson(json.get("attrs"),
                            new TypeToken<Map<String, Object>>() { }.getType()));
                    final AVIMConversation conversation = conversation(json.get("conversationId").getAsString());
                    mainHandler.post(() -> AVIMMessageManager.dispatch(message, conversation, this));
                }
                if (answer.get("offline").getAsBoolean()) {
                    session = null;
                    if (eventHandler != null) {
                        mainHandler.post(() -> eventHandler.onClientOffline(this, CODE_SIGNED_IN_ELSEWHERE));
                    }
                    return;
                }
            } catch (Exception e) {
                // The server could not be reached or refused the poll: try again while still open.
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Posts a form to the chat server and returns its JSON answer; an error status throws AVIMException. */
    static JsonObject post(String path, String... params) throws IOException, AVIMException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) continue;
            form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ApplicationProxy.getInstance().mHomeUrl + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new AVIMException(path + ": " + connection.getResponseCode());
            }
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, JsonObject.class);
            }
        } finally {
            connection.disconnect();
        }
    }
}
