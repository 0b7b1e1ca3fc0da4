/*
 * Robolectric tests for the live list screen, LiveEnterActivity, run against the stub server
 * through LiveTestBase's app, server, signIn, launch and waitFor. Network answers come back on the
 * main looper, so after each action the tests poll with waitFor until the views change instead of
 * asserting at once. The screen's inputs are the signed-in user and ApplicationProxy's site id,
 * which several tests switch to reach a different server site. Results are read from views,
 * toasts, preferences and started intents, and the last test drives LiveAdapter directly to
 * control when profile answers arrive.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class LiveEnterActivityTest extends LiveTestBase {

    private LiveEnterActivity open() {
        return launch(LiveEnterActivity.class, new Intent());
    }

    /**
     * getChildAt indexes laid-out child views, not adapter positions, so this matches a position
     * only while every row fits on screen.
     */
    private static TextView itemTitle(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.live_list_item_title);
    }

    @Test
    public void listsTheSiteLiveRoomsLeavingOutOwnRooms() {
        signIn("u1");
        RecyclerView list = open().findViewById(R.id.live_list);
        // The child count alone is not enough: the title is filled later by a separate profile
        // answer, so the wait also requires non-empty text.
        waitFor(() -> list.getChildCount() == 1 && itemTitle(list, 0).getText().length() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Carol", itemTitle(list, 0).getText().toString());
    }

    @Test
    public void notSignedInOrSiteNotAllowedFinishes() {
        // Only create() runs, with no start or resume, and the assertion follows at once: with
        // nobody signed in, the screen finishes during onCreate without waiting for the network.
        LiveEnterActivity activity = Robolectric.buildActivity(LiveEnterActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.live_login_tip), ShadowToast.getTextOfLatestToast());

        signIn("u1");
        // Site 1002 is refused by the server after signing in, so this finish follows a network
        // answer and needs waitFor.
        ApplicationProxy.getInstance().mSiteId = "1002";
        LiveEnterActivity denied = open();
        waitFor(denied::isFinishing);
        assertEquals(app.getString(R.string.live_permission_deny), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRoomsShowsNoDataViewAndPullToRefreshReloads() throws Exception {
        signIn("u1");
        ApplicationProxy.getInstance().mSiteId = "1003";
        LiveEnterActivity activity = open();
        TextView noData = activity.findViewById(R.id.live_no_data);
        // Site 1003 starts with no rooms, so the no-data view appears once the empty list arrives.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        // The room is added on the server after the first load, so only a reload can show it.
        StubServer.Stream stream = server.createStream("1003");
        server.createRoom("1003", "u2", stream.streamName);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.live_enter_swipe);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; calling it
        // directly runs the same reload a pull gesture would, without simulating touches.
        // getDeclaredField throws NoSuchFieldException if the field is not there.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        RecyclerView list = activity.findViewById(R.id.live_list);
        // Waits for both the new row and the spinner stopping, so the reload is complete before
        // the no-data view is checked.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && !swipe.isRefreshing());
        assertEquals(View.GONE, noData.getVisibility());
        server.ack("1003", stream.streamName, "2");
    }

    @Test
    public void allowedMobileShowsStartButtonAndIsCached() {
        signIn("u1");
        View start = open().findViewById(R.id.live_want_live);
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        // The screen caches the user's mobile under key_live_user_mobile and stores the allowed
        // flag under the mobile number itself as the key, e.g. 13800000001 maps to true.
        assertEquals("13800000001", SharedPreferencesUtils.getString(app, "key_live_user_mobile", null));
        assertTrue(SharedPreferencesUtils.getBoolean(app, "13800000001", false));
    }

    @Test
    public void userWithoutMobileIsTold() {
        signIn("u4");
        open();
        // u4 has no mobile on the server, and the only sign of it is the live_mobile_null toast,
        // which follows a network answer and so is polled for.
        waitFor(() -> app.getString(R.string.live_mobile_null).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cachedPermissionShowsFirstThenTheServersAnswer() {
        signIn("u2");
        SharedPreferencesUtils.putString(app, "key_live_user_mobile", "13800000002");
        SharedPreferencesUtils.putBoolean(app, "13800000002", true);
        // Only create() runs, before any answer, so the visible button here can only come from the
        // seeded cache.
        LiveEnterActivity activity = Robolectric.buildActivity(LiveEnterActivity.class).create().get();
        View start = activity.findViewById(R.id.live_want_live);
        assertEquals(View.VISIBLE, start.getVisibility());
        waitFor(() -> start.getVisibility() == View.GONE);
        // The default true in this read proves the key was actually written false by the server's
        // answer, not merely left absent.
        assertFalse(SharedPreferencesUtils.getBoolean(app, "13800000002", true));

        // performClick runs the listener even on a GONE view; with permission denied the click
        // only toasts and starts nothing.
        start.performClick();
        assertEquals(app.getString(R.string.live_user_denny), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startButtonCreatesStreamAndOpensBroadcast() {
        signIn("u1");
        LiveEnterActivity activity = open();
        View start = activity.findViewById(R.id.live_want_live);
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        // A one-element array lets the lambda keep the Intent it polls for; getNextStartedActivity
        // consumes the intent, so it must be kept from the call that returned it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LiveRecordActivity.class.getName(), started[0].getComponent().getClassName());
        String streamName = started[0].getStringExtra("streamName");
        assertNotNull(streamName);
        // The push URL ends with the stream name the server created, e.g. a URL ending /s1 for
        // stream s1.
        assertTrue(started[0].getStringExtra("pushUrl").endsWith(streamName));
    }

    /** Waits until an answer is queued on the main looper, without running it. */
    private static void awaitQueuedAnswer() throws InterruptedException {
        // isIdle stays true while nothing is due on the main looper, so the loop spins until a
        // posted answer lands, fails after 10 seconds, and never runs the answer itself.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** A list of Bob's and Carol's rooms on the screen. */
    private static LiveAdapter roomsOfBobAndCarol(Activity screen) {
        // The rows carry only owner ids; binding a row asks the server for that owner's profile,
        // whose answer fills the title.
        LiveData bobs = new LiveData();
        bobs.ownerId = "u2";
        LiveData carols = new LiveData();
        carols.ownerId = "u3";
        LiveAdapter adapter = new LiveAdapter(screen);
        adapter.setData(Arrays.asList(bobs, carols));
        return adapter;
    }

    @Test
    public void itemsDropProfileAnswersForAGoneScreenOrARoomTheyNoLongerShow() throws InterruptedException {
        // setup() takes the screen through create, start and resume, so it is fully live before
        // destroy.
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        LiveAdapter goneAdapter = roomsOfBobAndCarol(gone.get());
        LiveAdapter adapter = roomsOfBobAndCarol(Robolectric.buildActivity(Activity.class).setup().get());
        // Rows are created and bound by hand on a detached RecyclerView, so no layout pass or
        // recycling gets in the way.
        LiveAdapter.LiveHolder goneHolder = goneAdapter.createViewHolder(list, 0);
        LiveAdapter.LiveHolder holder = adapter.createViewHolder(list, 0);

        // The screen goes before Bob's answer comes.
        synchronized (server) {
            // The request for Bob's profile leaves while this block holds the server's lock, so
            // its answer cannot be sent before destroy runs.
            goneAdapter.bindViewHolder(goneHolder, 0);
            gone.destroy();
        }
        awaitQueuedAnswer();
        shadowOf(Looper.getMainLooper()).idle();
        TextView goneTitle = goneHolder.itemView.findViewById(R.id.live_list_item_title);
        // Running the queued answer after destroy leaves the title empty: the row ignores answers
        // for a screen that is gone.
        assertEquals("", goneTitle.getText().toString());

        TextView title = holder.itemView.findViewById(R.id.live_list_item_title);
        adapter.bindViewHolder(holder, 0);
        awaitQueuedAnswer();
        // Bob's answer waits on the main looper; the server holds Carol's back.
        synchronized (server) {
            adapter.bindViewHolder(holder, 1);
            shadowOf(Looper.getMainLooper()).idle();
            // The holder now shows position 1, so running Bob's stale answer must leave its title
            // empty; Carol's answer can only come once the lock is released.
            assertEquals("", title.getText().toString());
        }
        waitFor(() -> "Carol".contentEquals(title.getText()));
    }
}
