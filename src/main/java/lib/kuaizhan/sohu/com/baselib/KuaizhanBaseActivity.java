package lib.kuaizhan.sohu.com.baselib;

import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类
 */
public class KuaizhanBaseActivity extends FragmentActivity {
}
