/*
 * Builds a Retrofit implementation of a service interface that calls the site server, decodes
 * bodies with Gson and runs every callback on the main thread through a Handler.
 */
package lib.kuaizhan.sohu.com.baselib.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建站点服务器（ApplicationProxy 的 home url）上的 Retrofit 接口
 */
public class ApiFactory {

    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(ApplicationProxy.getInstance().mHomeUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                // 回调在主线程执行，回调里会直接操作界面
                .callbackExecutor(new Executor() {
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        // Posting instead of running inline means a callback always runs later on
                        // the main looper, even when the response already arrived there.
                        handler.post(command);
                    }
                })
                .build()
                .create(service);
    }
}
