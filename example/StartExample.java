import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.LiveEnterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start example: Robolectric hosts the module as the site app would. It starts the stub
 * server, hands ApplicationProxy the Application and the site settings, stores the signed-in
 * user's id, opens the live list and prints what the screen shows. It asserts nothing, so the
 * test run leaves it out; run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void openLiveList() throws Exception {
        StubServer server = StubServer.start(0);
        ApplicationProxy proxy = ApplicationProxy.getInstance();
        proxy.setApplication(RuntimeEnvironment.getApplication());
        proxy.mSiteId = "1001";
        proxy.mHomeUrl = server.url();
        proxy.mCookie = "session=session-u1";
        proxy.mAppName = "Example site";
        SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "user_id", "u1");

        LiveEnterActivity activity = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.live_list);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        System.out.println("Live rooms of site " + proxy.mSiteId + " for user u1:");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.live_list_item_title);
            System.out.println("  room of " + title.getText());
        }
        if (list.getAdapter().getItemCount() == 0) {
            System.out.println("  " + activity.getString(R.string.live_no_data));
        }
        boolean startShown = activity.findViewById(R.id.live_want_live).getVisibility() == View.VISIBLE;
        System.out.println("Start button " + (startShown ? "shown" : "hidden"));
        server.stop();
    }
}
