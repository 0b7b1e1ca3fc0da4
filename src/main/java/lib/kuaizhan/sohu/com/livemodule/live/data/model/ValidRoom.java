/*
 * Gson model of a live permission answer; a missing valid key leaves the field false.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 站点或用户能否直播
 */
public class ValidRoom {

    @SerializedName("valid")
    public boolean valid;
}
