/*
 * Stand-in for the chat (IM) SDK, which no registry here serves: the error a chat call reports.
 */
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {

    public AVIMException(String message) {
        super(message);
    }

    public AVIMException(Throwable cause) {
        super(cause);
    }
}
