/*
 * Stand-in for the chat (IM) SDK, which no registry here serves: told of a client's connection
 * events, among them going offline when the same client id opens elsewhere.
 */
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {

    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);

    public abstract void onClientOffline(AVIMClient client, int code);
}
