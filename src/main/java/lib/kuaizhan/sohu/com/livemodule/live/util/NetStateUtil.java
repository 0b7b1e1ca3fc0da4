/*
 * Turns connectivity broadcasts into calls on a NetChangeListener, reporting the active network's
 * ConnectivityManager type or NETWORK_NONE. A weak map keeps at most one receiver per Context:
 * registering again first unregisters the old receiver, and unregisterNetState must be called with
 * the same Context to release it.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 监听网络状态变化
 */
public class NetStateUtil {

    /**
     * 没有网络时报告的状态；有网络时报告网络类型 ConnectivityManager.TYPE_*
     */
    public static final int NETWORK_NONE = -1;

    /**
     * Weak keys do not keep a Context alive. WeakHashMap is not synchronized, so the register and
     * unregister calls are expected to come from one thread.
     */
    private static final Map<Context, BroadcastReceiver> receivers = new WeakHashMap<>();

    public interface NetChangeListener {
        void onNetStateChange(int netWorkState);
    }

    /**
     * 同一个 Context 再次注册时替换之前的监听
     */
    public static void registerNetState(Context context, final NetChangeListener listener) {
        // Dropping any earlier receiver first means two calls with one Context leave one
        // registration, not two.
        unregisterNetState(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the state through the Context handed to onReceive, which shadows the
                // registering one.
                listener.onNetStateChange(getNetState(context));
            }
        };
        receivers.put(context, receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 没有注册过时什么也不做
     */
    public static void unregisterNetState(Context context) {
        // remove returns null for a Context that was never registered or is already unregistered,
        // so a second unregister does nothing.
        BroadcastReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private static int getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is present but not connected counts as none. Connected Wi-Fi gives
        // TYPE_WIFI, which is 1, and -1 cannot collide with TYPE_MOBILE, which is 0.
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }
}
