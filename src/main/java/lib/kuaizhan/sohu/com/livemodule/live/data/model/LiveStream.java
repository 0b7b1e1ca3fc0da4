/*
 * Gson model for the stream record that LiveService.createSteam returns, holding push and pull
 * addresses; an absent status key leaves status at 0.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

public class LiveStream {

    @SerializedName("_id")
    public String _id;

    @SerializedName("siteId")
    public String siteId;

    @SerializedName("pushUrl")
    public String pushUrl;

    @SerializedName("pullUrl")
    public String pullUrl;

    @SerializedName("status")
    public int status;

    @SerializedName("streamName")
    public String streamName;

}
