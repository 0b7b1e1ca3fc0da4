package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 当前登录用户的资料
 */
public class LiveUserDetail {

    /**
     * 用户绑定的手机号
     */
    @SerializedName("mobile")
    public String mobile;
}
