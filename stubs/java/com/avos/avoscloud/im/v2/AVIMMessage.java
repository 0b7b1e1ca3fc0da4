/*
 * Stand-in for the chat (IM) SDK, which no registry here serves: a chat message, with its
 * content and the client id of its sender.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

    private String content;
    private String from;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
