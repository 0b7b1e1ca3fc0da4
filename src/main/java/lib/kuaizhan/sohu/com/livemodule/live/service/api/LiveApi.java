/*
 * Creates one LiveApi on first request under a class lock and hands out its LiveService. The
 * service's base URL comes from ApplicationProxy at that moment, so later home URL changes do not
 * reach it.
 */
package lib.kuaizhan.sohu.com.livemodule.live.service.api;

import lib.kuaizhan.sohu.com.baselib.net.ApiFactory;
import lib.kuaizhan.sohu.com.livemodule.live.service.LiveService;

/**
 * 直播接口
 */
public class LiveApi {

    private static LiveApi instance = null;
    private final LiveService liveService = ApiFactory.create(LiveService.class);

    public static synchronized LiveApi getInstance() {
        if (instance == null) {
            instance = new LiveApi();
        }
        return instance;
    }

    public LiveService getLiveService() {
        return liveService;
    }
}
