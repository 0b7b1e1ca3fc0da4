/*
 * Holds one process-wide object, created eagerly, that the host fills in at start: the Application
 * plus the current site's id, home URL, cookie and app name, written straight into public fields
 * with no checks or synchronization.
 */
package lib.kuaizhan.sohu.com.baselib;

import android.app.Application;

/**
 * 宿主应用在启动时填入的全局信息：Application 与当前站点的设置
 */
public class ApplicationProxy {

    private static final ApplicationProxy instance = new ApplicationProxy();

    private Application application;

    public String mSiteId;
    public String mHomeUrl;
    public String mCookie;
    public String mAppName;

    public static ApplicationProxy getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
