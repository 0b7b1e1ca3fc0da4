/*
 * Extends the chat library's AVIMMessage with two string fields, a message type code and the
 * sender's nickname, which RoomMessagesView reads to choose the text and icon of each chat row.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.avos.avoscloud.im.v2.AVIMMessage;

public class EMMessage extends AVIMMessage {
    public static final String Live_Message_Type_KEY = "Live_Message_Type_KEY";
    public static final String Live_Message_Sender_Nickname_KEY = "Live_Message_Sender_Nickname";
    /**
     * Type codes are strings, not ints, because RoomMessagesView matches them with a string
     * switch; any value outside these five renders no new text for that row.
     */
    public static final String MESSAGE_TYPE_TXT = "1";
    public static final String MESSAGE_TYPE_LIKE = "2";
    public static final String MESSAGE_TYPE_JOIN = "3";
    public static final String MESSAGE_TYPE_EXIT = "4";
    public static final String MESSAGE_TYPE_HOST_LEAVE = "5";
    /**
     * Holds one of the MESSAGE_TYPE_* codes; it stays null until setLive_Message_Type is called.
     */
    private String Live_Message_Type;
    private String Live_Message_Sender_Nickname;

    public String getLive_Message_Type() {
        return Live_Message_Type;
    }

    public void setLive_Message_Type(String live_Message_Type) {
        Live_Message_Type = live_Message_Type;
    }

    public String getLive_Message_Sender_Nickname() {
        return Live_Message_Sender_Nickname;
    }

    public void setLive_Message_Sender_Nickname(String live_Message_Sender_Nickname) {
        Live_Message_Sender_Nickname = live_Message_Sender_Nickname;
    }
}
