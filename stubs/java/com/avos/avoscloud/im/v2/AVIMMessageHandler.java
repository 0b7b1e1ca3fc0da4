/*
 * Stand-in for the chat (IM) SDK, which no registry here serves: receives the messages of the
 * class it is registered for with AVIMMessageManager.
 */
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
