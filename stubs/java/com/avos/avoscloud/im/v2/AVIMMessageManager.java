/*
 * Stand-in for the chat (IM) SDK, which no registry here serves: the handler of each message
 * class; a later registration for a class replaces the earlier one, and unregistering removes
 * a handler only while it is the registered one.
 */
package com.avos.avoscloud.im.v2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AVIMMessageManager {

    private static final Map<Class<? extends AVIMMessage>, AVIMMessageHandler> handlers = new ConcurrentHashMap<>();

    public static void registerMessageHandler(Class<? extends AVIMMessage> clazz, AVIMMessageHandler handler) {
        handlers.put(clazz, handler);
    }

    public static void unregisterMessageHandler(Class<? extends AVIMMessage> clazz, AVIMMessageHandler handler) {
        handlers.remove(clazz, handler);
    }

    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        AVIMMessageHandler handler = handlers.get(message.getClass());
        if (handler != null) {
            handler.onMessage(message, conversation, client);
        }
    }
}
