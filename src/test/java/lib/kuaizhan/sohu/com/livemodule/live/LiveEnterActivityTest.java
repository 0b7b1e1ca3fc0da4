package lib.kuaizhan.sohu.com.livemodule.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lib.kuaizhan.sohu.com.livemodule.R;

public class LiveEnterActivityTest extends LiveTestBase {

    @Test
    public void listsTheSiteLiveRoomsLeavingOutOwnRooms() {
        signIn("u1");
        LiveEnterActivity activity = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = activity.findViewById(R.id.live_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void notSignedInFinishesWithTip() {
        LiveEnterActivity activity = Robolectric.buildActivity(LiveEnterActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.live_login_tip), ShadowToast.getTextOfLatestToast());
    }
}
