/*
 * Lets callers override only onSuccess: a 2xx response hands over its decoded body, while other
 * status codes and transport failures are just logged with the request URL.
 */
package lib.kuaizhan.sohu.com.baselib.net;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求回调：成功时把结果交给 onSuccess，失败只记录日志
 */
public class ResultCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            LogUtils.e("ResultCallback", call.request().url() + " : " + response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        LogUtils.e("ResultCallback", call.request().url() + " : " + t);
    }

    /**
     * Empty by default, so a callback that is not subclassed drops the result.
     */
    protected void onSuccess(T data) {
    }
}
