package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 创建聊天室的结果
 */
public class ChatRoomModel {

    /**
     * 聊天室id，也是 IM 会话的 objectId
     */
    @SerializedName("roomId")
    public String roomId;
}
