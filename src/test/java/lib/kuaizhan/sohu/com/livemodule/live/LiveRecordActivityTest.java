/*
 * Drives LiveRecordActivity against the shared StubServer from LiveTestBase. Each test signs a
 * user in, creates a stream on site 1001 and launches the screen with that stream's push URL and
 * name. It then clicks views and waits on the main looper for the server's answers. The server has
 * a profile for "u1" (Alice) and none for "nobody", which decides whether starting is allowed.
 * Other room members are played through joinAs, sendAs and awaitMessage, and the server's stream
 * record confirms what the screen did.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.ACache;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomMessagesView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class LiveRecordActivityTest extends LiveTestBase {

    /**
     * Holds the stream from the latest openBroadcast; a second call in the same test replaces it.
     */
    private StubServer.Stream stream;

    /**
     * Grants camera and microphone first, so the screen does not stop at a permission request. It
     * launches through launch, so teardown finishes and destroys the activity.
     */
    private LiveRecordActivity openBroadcast(String userId) {
        signIn(userId);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Site 1001 matches the mSiteId that setUpHost gives the proxy, so the stream shows up in
        // that site's live list.
        stream = server.createStream("1001");
        Intent intent = new Intent(app, LiveRecordActivity.class)
                .putExtra("pushUrl", stream.pushUrl).putExtra("streamName", stream.streamName);
        return launch(LiveRecordActivity.class, intent);
    }

    /** Waits for the profile, taps start and waits until the host has joined the room. */
    private LiveRecordActivity goLive() {
        LiveRecordActivity activity = openBroadcast("u1");
        TextView name = activity.findViewById(R.id.tv_username);
        // Start is refused until the profile has loaded, so the click waits for the server's
        // nickname to appear.
        waitFor(() -> "Alice".contentEquals(name.getText()));
        activity.findViewById(R.id.btn_start).performClick();
        TextView count = activity.findViewById(R.id.audience_num);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void broadcastGoesLiveWithChatAndEndsOnClose() {
        LiveRecordActivity activity = goLive();
        assertEquals(1, stream.status);
        assertTrue(server.liveList("1001").contains(stream));
        // The owner is the room's only member, and is left out of the count.
        assertEquals("0 人", ((TextView) activity.findViewById(R.id.audience_num)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_bt_share).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
        activity.findViewById(R.id.img_bt_switch_camera).performClick();

        // A second user joins the host's room and sends a type "1" message as Bob, which should
        // reach the host's message list.
        String viewer = joinAs("u2", stream.roomId);
        sendAs(viewer, stream.roomId, "1", "hello host", "Bob");
        RoomMessagesView messages = activity.findViewById(R.id.message_view);
        waitFor(() -> messages.messageList.size() == 1);
        assertEquals("hello host", messages.messageList.get(0).getContent());

        activity.findViewById(R.id.img_bt_close).performClick();
        // Closing notifies the room: the viewer's session gets a type "5" message with this text.
        // After that, the test waits for the stream to stop.
        assertEquals("主播离开了本房间", awaitMessage(viewer, "5").get("text"));
        waitFor(() -> stream.status == StubServer.STATUS_STOPPED);
        assertTrue(activity.isFinishing());
        assertTrue(!server.liveList("1001").contains(stream));
    }

    @Test
    public void withoutUserInfoStartIsRefusedAndTheAvatarOpensNothing() {
        // The server has no profile of this user.
        LiveRecordActivity activity = openBroadcast("nobody");
        activity.findViewById(R.id.live_user_avatar).performClick();
        // Nothing here waits on the server, so the looper is idled once to let any dialog
        // transaction commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RoomUserDetailsDialog"));
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(app.getString(R.string.live_no_user_info), ShadowToast.getTextOfLatestToast());
        // A null room id and status 0 show that the refused start neither made a room nor started
        // the stream.
        assertNull(stream.roomId);
        assertEquals(0, stream.status);
    }

    @Test
    public void cachedUserInfoShowsUntilTheServerSendsAFresherOne() {
        // The first %s takes the user id and the second takes the server URL; %<s reuses that URL
        // for the tiny avatar.
        String cached = "{\"userId\":\"%s\",\"nickyName\":\"Old name\",\"signature\":\"s\","
                + "\"avatar\":{\"large\":\"%s/avatar/u1.png\",\"tiny\":\"%<s/avatar/u1.png\"}}";
        ACache.get(app).put("u1", String.format(cached, "u1", server.url()));
        ACache.get(app).put("nobody", String.format(cached, "nobody", server.url()));
        LiveRecordActivity activity = openBroadcast("u1");
        TextView name = activity.findViewById(R.id.tv_username);
        waitFor(() -> "Alice".contentEquals(name.getText()));
        assertTrue(ACache.get(app).getAsString("u1").contains("Alice"));

        // The server has no profile of this user, so the cached one stays.
        LiveRecordActivity unknown = openBroadcast("nobody");
        assertEquals("Old name", ((TextView) unknown.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void signedInElsewhereEndsTheBroadcast() {
        LiveRecordActivity activity = goLive();
        // Opening another chat session for u1 makes the server mark the host's session offline on
        // its next poll. The chat client reports that through onClientOffline.
        server.openSession("u1", "Mobile");
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.live_user_login_other), ShadowToast.getTextOfLatestToast());
        waitFor(() -> stream.status == StubServer.STATUS_STOPPED);
    }

    @Test
    public void ownAvatarOpensUserDetails() {
        LiveRecordActivity activity = openBroadcast("u1");
        TextView name = activity.findViewById(R.id.tv_username);
        waitFor(() -> "Alice".contentEquals(name.getText()));
        activity.findViewById(R.id.live_user_avatar).performClick();
        // The dialog is added by a fragment transaction and its view is created later, so the test
        // waits for each in turn.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("RoomUserDetailsDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RoomUserDetailsDialog");
        waitFor(() -> dialog.getView() != null);
        assertEquals("Live every evening", ((TextView) dialog.getView().findViewById(R.id.user_signature)).getText().toString());
        dialog.getView().findViewById(R.id.user_mention).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("RoomUserDetailsDialog") == null);
    }

    @Test
    public void shareHandsTitleContentAndHttpLinkToTheChooser() {
        LiveRecordActivity activity = goLive();
        String home = server.url();
        // The home URL is https only while the click builds the share text. The expected link uses
        // the http home, so the link must come out as http.
        ApplicationProxy.getInstance().mHomeUrl = home.replace("http://", "https://");
        activity.findViewById(R.id.img_bt_share).performClick();
        // The URL is restored at once because the chat client builds every request from mHomeUrl,
        // and the screen keeps talking to the server until teardown.
        ApplicationProxy.getInstance().mHomeUrl = home;
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The expected text joins three lines with newlines: the title with Alice and the app name
        // Site, the share content, and home + /app/live/1001/common/u1.
        assertEquals(app.getString(R.string.live_share_title, "Alice", "Site") + "\n"
                + app.getString(R.string.live_share_content) + "\n"
                + home + "/app/live/1001/common/u1", text);
    }
}
