/*
 * Gson model for one live broadcast in the list that LiveService.getLiveList returns; each field
 * is filled from the JSON key in its SerializedName and stays null when that key is absent.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 直播信息
 */
public class LiveData {

    /**
     * 站点ID
     */
    @SerializedName("siteId")
    public String siteId;

    /**
     * 所属用户的ID
     */
    @SerializedName("ownerId")
    public String ownerId;

    /**
     * 直播流名称
     */
    @SerializedName("streamName")
    public String streamName;

    /**
     * 拉流地址
     */
    @SerializedName("pullUrl")
    public String pullUrl;

    @SerializedName("RTMPPullUrl")
    public String RTMPPullUrl;

    /**
     * 聊天室id
     */
    @SerializedName("roomId")
    public String roomId;
}
