/*
 * Creates one SiteApi on first request and keeps it. Its Retrofit service is built in that
 * constructor, so ApplicationProxy's home URL is read once and later changes to it are not seen.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.site;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ApiFactory;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 站点接口
 */
public class SiteApi {

    private static SiteApi instance = null;
    private final SiteService siteService = ApiFactory.create(SiteService.class);

    interface SiteService {
        /**
         * The leading slash resolves the path from the host root, which drops any path the home
         * URL carries.
         */
        @GET("/club/apiv1/users/{userId}/info")
        Call<UserOtherInfo> getUserExtraInfo(@Path("userId") String userId);
    }

    public static synchronized SiteApi getInstance() {
        if (instance == null) {
            instance = new SiteApi();
        }
        return instance;
    }

    public Call<UserOtherInfo> getUserExtraInfo(String userId) {
        // Returns an unexecuted Call; the caller enqueues or executes it.
        return siteService.getUserExtraInfo(userId);
    }
}
