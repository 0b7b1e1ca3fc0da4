package lib.kuaizhan.sohu.com.livemodule.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Does the host app's part against one stub server, acts as other room members, and waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTestBase {

    protected static StubServer server;
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpHost() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        // The user info cache is on disk, which outlives a test.
        File[] cached = new File(app.getCacheDir(), "ACache").listFiles();
        for (int i = 0; cached != null && i < cached.length; i++) {
            cached[i].delete();
        }
        ApplicationProxy proxy = ApplicationProxy.getInstance();
        proxy.setApplication(app);
        proxy.mSiteId = "1001";
        proxy.mHomeUrl = server.url();
        proxy.mAppName = "Site";
        proxy.mCookie = null;
    }

    /**
     * Finishes every screen the test opened and lets the answers still on their way land, then
     * destroys the screens so that no chat client or timer outlives the test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            controller.get().finish();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runFor(300);
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    protected void signIn(String userId) {
        SharedPreferencesUtils.putString(app, "user_id", userId);
        ApplicationProxy.getInstance().mCookie = "session=session-" + userId;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Opens a chat session for another user and joins the room's conversation. */
    protected static String joinAs(String userId, String roomId) {
        String session = server.openSession(userId, "Mobile");
        server.joinConversation(session, roomId);
        return session;
    }

    protected static void sendAs(String session, String roomId, String type, String text, String nickname) {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("Live_Message_Type_KEY", type);
        attrs.addProperty("Live_Message_Sender_Nickname", nickname);
        server.send(session, roomId, text, attrs);
    }

    /** Waits until the session receives a message of the type, and returns it. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> awaitMessage(String session, String type) {
        List<Map<String, Object>> found = new ArrayList<>();
        waitFor(() -> {
            for (Map<String, Object> message : (List<Map<String, Object>>) server.poll(session).get("messages")) {
                if (((JsonObject) message.get("attrs")).get("Live_Message_Type_KEY").getAsString().equals(type)) {
                    found.add(message);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Runs the main looper for the given real time, so that answers on their way land. */
    protected static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper, its clock 10 ms a turn, until the condition holds; ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
