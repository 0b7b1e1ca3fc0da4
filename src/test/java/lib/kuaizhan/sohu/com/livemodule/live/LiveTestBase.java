package lib.kuaizhan.sohu.com.livemodule.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import java.io.IOException;
import java.util.function.BooleanSupplier;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Does the host app's part against one stub server, and waits for the server and the chat. */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTestBase {

    protected static StubServer server;
    protected Application app;

    @Before
    public void setUpHost() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        ApplicationProxy proxy = ApplicationProxy.getInstance();
        proxy.setApplication(app);
        proxy.mSiteId = "1001";
        proxy.mHomeUrl = server.url();
        proxy.mAppName = "Site";
        proxy.mCookie = null;
    }

    protected void signIn(String userId) {
        SharedPreferencesUtils.putString(app, "user_id", userId);
        ApplicationProxy.getInstance().mCookie = "session=session-" + userId;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
