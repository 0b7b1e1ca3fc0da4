package lib.kuaizhan.sohu.com.baselib.network.api.site;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 站点接口，地址为 ApplicationProxy 的 home url
 */
public class SiteApi {

    private static SiteApi instance = null;
    private final SiteService siteService;

    interface SiteService {
        @GET("/club/apiv1/users/{userId}/info")
        Call<UserOtherInfo> getUserExtraInfo(@Path("userId") String userId);
    }

    private SiteApi() {
        siteService = new Retrofit.Builder()
                .baseUrl(ApplicationProxy.getInstance().mHomeUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                // 回调在主线程执行，回调里会直接操作界面
                .callbackExecutor(new Executor() {
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build()
                .create(SiteService.class);
    }

    public static synchronized SiteApi getInstance() {
        if (instance == null) {
            instance = new SiteApi();
        }
        return instance;
    }

    public Call<UserOtherInfo> getUserExtraInfo(String userId) {
        return siteService.getUserExtraInfo(userId);
    }
}
