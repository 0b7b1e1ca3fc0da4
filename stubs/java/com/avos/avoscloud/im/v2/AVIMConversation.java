/*
 * Stand-in for the chat (IM) SDK, which no registry here serves: a conversation on the chat
 * server, joined and written to through the client's session.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

public class AVIMConversation {

    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public void join(final AVIMConversationCallback callback) {
        final String session = client.session;
        client.call(() -> AVIMClient.post("/im/join", "session", session, "conversationId", conversationId),
                callback::done);
    }

    /** Sends the text and attributes of a text message to the other members. */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        final String session = client.session;
        message.setFrom(client.clientId);
        final AVIMTextMessage text = (AVIMTextMessage) message;
        client.call(() -> AVIMClient.post("/im/send", "session", session, "conversationId", conversationId,
                "text", text.getText(), "attrs", AVIMClient.gson.toJson(text.getAttrs())), callback::done);
    }
}
