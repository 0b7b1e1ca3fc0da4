/*
 * Robolectric tests for the watch screen, LivePlayActivity, against the stub server's streams and
 * IM rooms. bobGoesLive creates a stream and room for u2 and joins u2's IM session as host;
 * watchIntent builds the extras LiveAdapter sends; watch launches the screen and waits on isLiving
 * until the viewer u1 has joined. Other users act through joinAs and sendAs, awaitMessage reads
 * what the viewer sent as seen by the host, and message types "1" to "5" are chat, like, enter,
 * leave and host-leave, as eachMessageTypeHasItsRow shows by their rows.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.widget.PeriscopeLayout;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomMessagesView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class LivePlayActivityTest extends LiveTestBase {

    private StubServer.Stream stream;
    /**
     * What joinAs returned for u2; tests send as the host through it and read the viewer's
     * messages from it.
     */
    private String host;

    /** A room that Bob broadcasts and has joined. */
    private void bobGoesLive(String siteId) {
        stream = server.createStream(siteId);
        server.createRoom(siteId, "u2", stream.streamName);
        host = joinAs("u2", stream.roomId);
    }

    /** The extras that LiveAdapter gives for a room that Bob broadcasts, with Alice signed in. */
    private Intent watchIntent() {
        // Each call signs in u1 and creates a fresh stream and room on site 2001, replacing the
        // stream field, so a test that builds two screens gets two rooms.
        signIn("u1");
        bobGoesLive("2001");
        return new Intent(app, LivePlayActivity.class)
                .putExtra("owner_id", "u2").putExtra("data_resource", stream.RTMPPullUrl)
                .putExtra("room_id", stream.roomId).putExtra("stream_name", stream.streamName)
                .putExtra("host_name", "Bob").putExtra("host_avatar", server.url() + "/avatar/u2.png");
    }

    /** Alice opens Bob's room and waits until she has joined it. */
    private LivePlayActivity watch() {
        LivePlayActivity activity = launch(LivePlayActivity.class, watchIntent());
        waitFor(() -> activity.isLiving);
        return activity;
    }

    private static TextView row(LivePlayActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        // getView with a null convertView builds a fresh row, so the text reflects the adapter's
        // data rather than what is on screen.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.content);
    }

    @Test
    public void watchFromTheListJoinsAndLeavesOnClose() {
        signIn("u1");
        ApplicationProxy.getInstance().mSiteId = "1003";
        bobGoesLive("1003");
        LiveEnterActivity list = launch(LiveEnterActivity.class, new Intent());
        RecyclerView rooms = list.findViewById(R.id.live_list);
        // Waits for the title too, because the host's nickname arrives in a separate profile
        // answer after the row appears.
        waitFor(() -> rooms.getChildCount() == 1
                && "Bob".contentEquals(((TextView) rooms.getChildAt(0).findViewById(R.id.live_list_item_title)).getText()));
        // The avatar is the click target that starts watching. Robolectric records the started
        // Intent instead of starting the screen, so the test launches it by hand.
        rooms.getChildAt(0).findViewById(R.id.live_list_item_avatar).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(stream.roomId, intent.getStringExtra("room_id"));

        LivePlayActivity activity = launch(LivePlayActivity.class, intent);
        waitFor(() -> activity.findViewById(R.id.comment_image).getVisibility() == View.VISIBLE);
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
        // A type 3 from u1, as received by the host, is the viewer's enter announcement.
        assertEquals("u1", awaitMessage(host, "3").get("from"));
        // The server's member list changes separately from the IM message, so it gets its own
        // wait.
        waitFor(() -> server.members(stream.roomId).contains("u1"));
        TextView count = activity.findViewById(R.id.audience_num);
        waitFor(() -> count.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.img_bt_close).performClick();
        // Closing sends a type 4 leave message as well as finishing; awaitMessage blocks until the
        // host has it.
        assertEquals("离开了本房间", awaitMessage(host, "4").get("text"));
        assertTrue(activity.isFinishing());
        server.ack("1003", stream.streamName, "2");
    }

    @Test
    public void hostLeavingOrSigningInElsewhereEndsWatching() {
        LivePlayActivity activity = watch();
        // A type 5 from the host itself ends watching with the live_over toast, unlike the same
        // type from anyone else.
        sendAs(host, stream.roomId, "5", "主播离开了本房间", "Bob");
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.live_over), ShadowToast.getTextOfLatestToast());

        LivePlayActivity again = watch();
        // A second session for u1 on the server is what ends this screen with the
        // signed-in-elsewhere toast.
        server.openSession("u1", "Mobile");
        waitFor(again::isFinishing);
        assertEquals(app.getString(R.string.live_user_login_other), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentSendsTextAndRefusesEmptyInput() {
        LivePlayActivity activity = watch();
        activity.findViewById(R.id.comment_image).performClick();
        // The comment button swaps the bottom bar for the input row, hiding the bar as INVISIBLE,
        // not GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_send).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.live_start_bottom_bar).getVisibility());

        activity.findViewById(R.id.btn_send).performClick();
        // An empty box is refused with the live_input_is_null toast.
        assertEquals(app.getString(R.string.live_input_is_null), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_text)).setText("hello <b>");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_start_bottom_bar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.container_send).getVisibility());
        // Rows are the sender's name, a colon and the text; row 0 is the viewer's own enter, so
        // the sent comment is row 1.
        assertEquals("Alice:加入了直播间", row(activity, 0).getText().toString());
        assertEquals("Alice:hello <b>", row(activity, 1).getText().toString());
        assertEquals("hello <b>", awaitMessage(host, "1").get("text"));
    }

    @Test
    public void joinsAndLeavesOfOthersUpdateTheMembers() {
        LivePlayActivity activity = watch();
        TextView count = activity.findViewById(R.id.audience_num);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The host u2 is not counted among the members.
        assertFalse(activity.memberList.contains("u2"));
        int before = activity.memberList.size();
        String dave = joinAs("u4", stream.roomId);
        String carol = joinAs("u3", stream.roomId);
        sendAs(carol, stream.roomId, "3", "进入房间", "Carol");
        sendAs(dave, stream.roomId, "3", "进入房间", "Dave");
        // Carol's second enter must not add her twice, so the list grows by two, not three. The
        // expected order u4, u3 follows the joinAs calls, not the order of the enter messages.
        sendAs(carol, stream.roomId, "3", "进入房间", "Carol");
        waitFor(() -> activity.memberList.size() == before + 2
                && activity.memberList.subList(before, before + 2).equals(Arrays.asList("u4", "u3")));
        // The audience count shows the member list's size.
        assertEquals(String.valueOf(before + 2), count.getText().toString());
        waitFor(() -> server.members(stream.roomId).containsAll(Arrays.asList("u3", "u4")));

        // A type 4 from Carol removes her and lowers the count by one; the server's member list
        // follows separately.
        sendAs(carol, stream.roomId, "4", "离开了本房间", "Carol");
        waitFor(() -> !activity.memberList.contains("u3"));
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        waitFor(() -> !server.members(stream.roomId).contains("u3"));
    }

    @Test
    public void eachMessageTypeHasItsRow() {
        LivePlayActivity activity = watch();
        String dave = joinAs("u4", stream.roomId);
        String[] types = {"1", "2", "3", "4", "5"};
        for (String type : types) {
            sendAs(dave, stream.roomId, type, "hi", "Dave");
        }
        RoomMessagesView messages = activity.findViewById(R.id.message_view);
        // Row 0 is Alice's own enter message.
        waitFor(() -> messages.messageList.size() == 1 + types.length);
        // Only type 1 shows the sent text; types 2 to 5 show fixed strings whatever text was sent.
        assertEquals("Dave:hi", row(activity, 1).getText().toString());
        assertEquals("Dave:" + app.getString(R.string.live_chat_room_like), row(activity, 2).getText().toString());
        assertEquals("Dave:加入了直播间", row(activity, 3).getText().toString());
        assertEquals("Dave:退出了直播间", row(activity, 4).getText().toString());
        assertEquals("Dave:主播离开了直播间", row(activity, 5).getText().toString());
        ListView list = activity.findViewById(R.id.listview);
        // The like icon is shown on like rows only and is INVISIBLE on the others.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.like).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.like).getVisibility());
        // A host-leaves message from someone other than the host does not end the room.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void likesAreSentAtMostOncePerSixSecondsAndHeartsFloat() {
        LivePlayActivity activity = watch();
        PeriscopeLayout hearts = activity.findViewById(R.id.periscope_layout);
        RoomMessagesView messages = activity.findViewById(R.id.message_view);
        int before = messages.messageList.size();
        hearts.performClick();
        hearts.performClick();
        // Two quick taps send a single like because the second falls inside the six-second window.
        awaitMessage(host, "2");
        assertEquals(before + 1, messages.messageList.size());
        // Advancing the main looper's clock by six seconds opens the window again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        hearts.performClick();
        awaitMessage(host, "2");
        assertEquals(before + 2, messages.messageList.size());
        // Each heart is added, floats up and is removed.
        int[] addedAndRemoved = countHearts(hearts);
        waitFor(() -> addedAndRemoved[1] > 0);
        assertTrue(addedAndRemoved[0] >= addedAndRemoved[1]);
    }

    @Test
    public void chatRowsAndMemberAvatarsOpenUserDetails() {
        LivePlayActivity activity = watch();
        String dave = joinAs("u4", stream.roomId);
        sendAs(dave, stream.roomId, "1", "hi", "Dave");
        sendAs(dave, stream.roomId, "3", "进入房间", "Dave");
        waitFor(() -> activity.memberList.contains("u4"));
        // Row 1 is Dave's chat message; tapping it opens the details dialog, tagged
        // RoomUserDetailsDialog, once his profile answer arrives.
        row(activity, 1).performClick();
        waitFor(() -> userShown(activity, "Dave"));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RoomUserDetailsDialog");
        // The mention tap is followed by a wait for the dialog fragment to leave the manager.
        dialog.getView().findViewById(R.id.user_mention).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("RoomUserDetailsDialog") == null);

        RecyclerView members = activity.findViewById(R.id.horizontal_recycle_view);
        // The member row is bound by hand; its click listener is attached only after the profile
        // answer, which is why the test waits for hasOnClickListeners.
        RecyclerView.ViewHolder holder = activity.horizontalAdapter.createViewHolder(members, 0);
        activity.horizontalAdapter.bindViewHolder(holder, activity.memberList.indexOf("u4"));
        waitFor(() -> holder.itemView.hasOnClickListeners());
        holder.itemView.performClick();
        waitFor(() -> userShown(activity, "Dave"));
    }

    @Test
    public void networkListenerIsKeptOnceWhilePausedAndDroppedOnDestroy() {
        ActivityController<LivePlayActivity> controller = Robolectric.buildActivity(LivePlayActivity.class, watchIntent());
        // Two pauses with a resume between them must leave exactly one connectivity receiver
        // registered.
        controller.setup().pause().resume().pause();
        assertEquals(1, connectivityReceivers());
        // Stop and destroy must remove the receiver again.
        controller.stop().destroy();
        assertEquals(0, connectivityReceivers());
        // Destroyed without ever pausing: nothing to unregister.
        Robolectric.buildActivity(LivePlayActivity.class, watchIntent()).setup().destroy();
        assertEquals(0, connectivityReceivers());
    }

    @Test
    public void destroyedWithoutFinishingStopsTheHearts() {
        ActivityController<LivePlayActivity> controller = Robolectric.buildActivity(LivePlayActivity.class, watchIntent()).setup();
        LivePlayActivity activity = controller.get();
        waitFor(() -> activity.isLiving);
        controller.pause().stop().destroy();
        // runFor(700) lets work already in flight settle before counting starts, so only hearts
        // added after destroy are counted in the next second.
        runFor(700);
        int[] addedAndRemoved = countHearts(activity.findViewById(R.id.periscope_layout));
        runFor(1000);
        assertEquals(0, addedAndRemoved[0]);
    }

    @Test
    public void answersThatComeAfterTheScreenIsGoneShowNothing() {
        // The screen goes before its user's profile comes.
        ActivityController<LivePlayActivity> gone;
        synchronized (server) {
            // Under the server's lock the host's profile answer cannot come before destroy runs.
            gone = Robolectric.buildActivity(LivePlayActivity.class, watchIntent()).setup();
            gone.pause().stop().destroy();
        }
        runFor(500);
        // tv_username stays empty because the late answer is ignored.
        assertEquals("", ((TextView) gone.get().findViewById(R.id.tv_username)).getText().toString());

        // A chat row is tapped and a member row bound just before the screen goes.
        ActivityController<LivePlayActivity> controller = Robolectric.buildActivity(LivePlayActivity.class, watchIntent()).setup();
        LivePlayActivity activity = controller.get();
        waitFor(() -> activity.isLiving);
        String dave = joinAs("u4", stream.roomId);
        sendAs(dave, stream.roomId, "3", "进入房间", "Dave");
        waitFor(() -> activity.memberList.contains("u4"));
        RecyclerView members = activity.findViewById(R.id.horizontal_recycle_view);
        RecyclerView.ViewHolder holder = activity.horizontalAdapter.createViewHolder(members, 0);
        // Both profile requests, one for the tapped chat row and one for the bound member row,
        // leave under the lock, so both answers reach a destroyed screen.
        synchronized (server) {
            row(activity, 1).performClick();
            activity.horizontalAdapter.bindViewHolder(holder, activity.memberList.indexOf("u4"));
            controller.pause().stop().destroy();
        }
        runFor(500);
        // No click listener means the member row dropped its late answer.
        assertFalse(holder.itemView.hasOnClickListeners());
    }

    /** Counts the hearts added to and removed from the layout from now on. */
    private static int[] countHearts(PeriscopeLayout hearts) {
        // Index 0 counts added children and index 1 removed ones; an array lets the anonymous
        // listener update them. A ViewGroup holds one hierarchy listener, so this replaces any
        // listener set before.
        int[] addedAndRemoved = new int[2];
        hearts.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                addedAndRemoved[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                addedAndRemoved[1]++;
            }
        });
        return addedAndRemoved;
    }

    private long connectivityReceivers() {
        // Counts receivers registered on the application whose filter includes
        // CONNECTIVITY_ACTION.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count();
    }

    private static boolean userShown(LivePlayActivity activity, String name) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RoomUserDetailsDialog");
        // getView is null until the dialog's view is created, so both checks guard the lookup
        // while the dialog is still appearing.
        return dialog != null && dialog.getView() != null
                && name.contentEquals(((TextView) dialog.getView().findViewById(R.id.user_name)).getText());
    }
}
