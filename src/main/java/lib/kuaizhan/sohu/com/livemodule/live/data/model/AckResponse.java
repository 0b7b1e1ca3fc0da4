package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 直播状态回调的应答，内容不被读取
 */
public class AckResponse {
}
