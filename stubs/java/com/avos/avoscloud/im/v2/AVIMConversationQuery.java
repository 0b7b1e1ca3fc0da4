/*
 * Stand-in for the chat (IM) SDK, which no registry here serves: finds conversations on the chat
 * server by their fields (the server knows objectId).
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversationQuery {

    private final AVIMClient client;
    private final List<String> conditions = new ArrayList<>();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        conditions.add(key);
        conditions.add(String.valueOf(value));
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> found = new ArrayList<>();
        final String[] params = conditions.toArray(new String[0]);
        client.call(() -> {
            for (JsonElement id : AVIMClient.post("/im/conversations", params).getAsJsonArray("conversations")) {
                found.add(client.conversation(id.getAsString()));
            }
        }, e -> callback.done(e == null ? found : null, e));
    }
}
