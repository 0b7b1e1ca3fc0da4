/*
 * Adapts the IM SDK's message handler to a one-method callback: LiveMessageHandler passes each
 * message it receives, with its conversation and client, to the LiveMessageCallBack given when the
 * handler is built.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;

/**
 * 聊天室消息的接收
 */
public class LiveChatUtil {

    public interface LiveMessageCallBack {
        void onReceiveMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
    }

    /**
     * 把收到的每条消息交给 LiveMessageCallBack
     */
    public static class LiveMessageHandler extends AVIMMessageHandler {
        private final LiveMessageCallBack callBack;

        public LiveMessageHandler(LiveMessageCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            // A null callback makes the handler ignore messages instead of throwing.
            if (callBack != null) {
                callBack.onReceiveMessage(message, conversation, client);
            }
        }
    }
}
