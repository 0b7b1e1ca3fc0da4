package lib.kuaizhan.sohu.com.livemodule.live.service.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.livemodule.live.service.LiveService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 直播接口，地址为 ApplicationProxy 的 home url
 */
public class LiveApi {

    private static LiveApi instance = null;
    private final LiveService liveService;

    private LiveApi() {
        liveService = new Retrofit.Builder()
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
                .create(LiveService.class);
    }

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
