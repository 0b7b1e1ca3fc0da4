/*
 * Plays one live stream through a KSY texture view, with the host's name and avatar shown above
 * it. Creation runs in this order: read the intent extras, set up views and the base-class
 * callback, fetch user info, configure and prepare the player, then join the conversation. Player
 * options come from the "SETTINGS" preferences. Once prepared, the player gets raw frame buffers
 * and starts. Playback completion, a player error, the close button and the back key all go
 * through videoPlayEnd, which releases the player, sends an exit message when isLiving is set, and
 * finishes.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import java.io.IOException;
import java.nio.ByteBuffer;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.NetStateUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.EaseImageView;

/**
 * 直播播放页面activity
 */

public class LivePlayActivity extends LiveBase{
    private KSYTextureView mPlayerView;

    private TextView usernameView;
    private EaseImageView userAvatar;
    private ImageView closeImg;

    private static String TAG = "LivePlayActivity";

    /**
     * Stream address passed to setDataSource; null if the starting intent lacked the extra.
     */
    private String dataResource;
    private String hostName;
    private String hostAvatar;
    private String streamName;

    /**
     * Extra keys read by getIntentData; callers must put their values under exactly these names.
     */
    public static final String DATA_RESOUCE = "data_resource";
    public static final String OWNER_ID = "owner_id";
    public static final String ROOM_ID = "room_id";
    public static final String STREAM_NAME = "stream_name";
    public static final String HOST_NAME = "host_name";
    public static final String HOST_AVATAR = "host_avatar";

    /**
     * Zero until onPrepared records the video size, which makes the size-change listener ignore
     * earlier events.
     */
    private int mPlayerViewHeight;
    private int mPlayerViewWidth;

    private String chooseDecode;
    private String bufferTime;
    private String bufferSize;
    private SharedPreferences settings;
    @Override
    protected void onActivityCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_play_live);
        getIntentData();
        initView();
        getUserInfo(LiveUtils.getUserId(this));
        initPlayerView();
        joinConversation();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getIntentData(){
        Intent dataIntent = getIntent();
        if(dataIntent != null){
            dataResource = dataIntent.getStringExtra(DATA_RESOUCE);
            // sOwnerId and sRoomId are not declared here; they are inherited from LiveBase, which
            // uses them for the room.
            sOwnerId = dataIntent.getStringExtra(OWNER_ID);
            sRoomId = dataIntent.getStringExtra(ROOM_ID);
            streamName = dataIntent.getStringExtra(STREAM_NAME);
            hostName = dataIntent.getStringExtra(HOST_NAME);
            hostAvatar = dataIntent.getStringExtra(HOST_AVATAR);
        }
    }

    private void initPlayerView(){
        mPlayerView = (KSYTextureView) findViewById(R.id.player_texture_view);
        mPlayerView.setKeepScreenOn(true);
        mPlayerView.setOnCompletionListener(mCompletionListener);
        mPlayerView.setOnPreparedListener(mPrepareListener);
        mPlayerView.setOnInfoListener(mInfoListener);
        mPlayerView.setOnVideoSizeChangedListener(mSizeChangeListener);
        mPlayerView.setOnErrorListener(mErrorListener);
        mPlayerView.setOnMessageListener(mOnMessageListener);
        mPlayerView.setScreenOnWhilePlaying(true);
        mPlayerView.setTimeout(5, 30);
        /**
         * 从本地设置读取播放参数
         */
        settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        // Defaults are "undefind", "2" and "15". An empty stored value skips that setting, while a
        // non-numeric buffer value makes Integer.parseInt throw NumberFormatException.
        chooseDecode = settings.getString("choose_decode", "undefind");
        bufferTime = settings.getString("buffertime", "2");
        bufferSize = settings.getString("buffersize", "15");
        if(!TextUtils.isEmpty(bufferTime)){
            mPlayerView.setBufferTimeMax(Integer.parseInt(bufferTime));
            LogUtils.e(TAG,"palyer buffertime :" + bufferTime);
        }
        if(!TextUtils.isEmpty(bufferSize)){
            mPlayerView.setBufferSize(Integer.parseInt(bufferSize));
            LogUtils.e(TAG,"palyer buffersize :" + bufferSize);
        }
        // Only the exact value "useharddecode" switches to auto decode mode; any other value keeps
        // the player's default.
        if(chooseDecode.equals("useharddecode")){
            mPlayerView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
            LogUtils.e(TAG,"硬解码!");
        }
        // player option category, overlay format RV32
        mPlayerView.setOption(4, "overlay-format", 842225234L);

        // If setDataSource fails the error is only printed, and the player is not prepared.
        try {
            mPlayerView.setDataSource(dataResource);
            mPlayerView.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView(){
        usernameView = (TextView)findViewById(R.id.tv_username);
        userAvatar = (EaseImageView)findViewById(R.id.play_live_avatar);

        closeImg = (ImageView)findViewById(R.id.img_bt_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayEnd();
            }
        });
        // Registering a listener makes the root clickable, so taps that reach it are consumed; the
        // handler does nothing.
        findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.play_img_bt_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(LivePlayActivity.this);
            }
        });

        // Hands initCallBack to LiveBase, which calls its methods for user info, going offline,
        // chat-room creation and joining the conversation.
        setInitCallBack(initCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and clears the field, then removes the network listener added in
        // onPause.
        if (mPlayerView != null)
            mPlayerView.release();
        mPlayerView = null;
        NetStateUtil.unregisterNetState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player keeps its state in the background while paused, and network changes are
        // watched from then on.
        if (mPlayerView != null)
            mPlayerView.runInBackground(true);
        NetStateUtil.registerNetState(this, netChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerView != null)
            mPlayerView.runInForeground();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key ends playback through videoPlayEnd, and the event is still passed to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            videoPlayEnd();
        }
        return super.onKeyDown(keyCode, event);
    }

    private IMediaPlayer.OnPreparedListener mPrepareListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Records the prepared size so onVideoSizeChanged can detect a later change.
            mPlayerViewHeight = iMediaPlayer.getVideoHeight();
            mPlayerViewWidth = iMediaPlayer.getVideoWidth();
            // 2: scale to fit with cropping
            mPlayerView.setVideoScalingMode(2);
            // Ten buffers of width × height × 4 bytes, four bytes per pixel as in the RV32 overlay
            // format set earlier. For example, 640×360 video gives 921,600 bytes per buffer and
            // 9,216,000 bytes in total.
            ByteBuffer[] rawBuffer = new ByteBuffer[10];
            for (int index = 0; index < rawBuffer.length; index++){
                rawBuffer[index] = ByteBuffer.allocate(mPlayerView.getVideoWidth() * mPlayerView.getVideoHeight() * 4);
                mPlayerView.addVideoRawBuffer(rawBuffer[index].array());
            }
            // Playback starts only after every buffer is registered with the player.
            mPlayerView.start();
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener mSizeChangeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {

            // Acts only when a size was recorded in onPrepared and the new width or height
            // differs. It then re-reads the size from the player and reapplies scaling mode 2 so
            // the view lays out again.
            if (mPlayerViewWidth > 0 && mPlayerViewHeight > 0 &&
                    (width != mPlayerViewWidth || height != mPlayerViewHeight)) {
                mPlayerViewWidth = iMediaPlayer.getVideoWidth();
                mPlayerViewHeight = iMediaPlayer.getVideoHeight();
                //需要重新layout
                if (mPlayerView != null)
                    mPlayerView.setVideoScalingMode(2);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            videoPlayEnd();
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // what + extra is integer addition done before the string join; for example, what =
            // -10000 and extra = 1 log "-9999live play end".
            LogUtils.e(what + extra + "live play end");
            videoPlayEnd();
            return false;
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

            // Only logs known info codes and always returns false.
            switch (what) {
                case 701:
                    LogUtils.d(TAG, "Buffering Start.");
                    break;
                case 702:
                    LogUtils.d(TAG, "Buffering End.");
                    break;
                case 50001:
                    LogUtils.d(TAG, "Succeed to mPlayerReload video.");
                    break;
                case 3:
                    LogUtils.d(TAG, "Video Rendering Start");
                    break;
                case 10002:
                    LogUtils.d(TAG, "Audio Rendering Start");
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private IMediaPlayer.OnMessageListener mOnMessageListener = new IMediaPlayer.OnMessageListener() {

        @Override
        public void onMessage(IMediaPlayer iMediaPlayer, String name, String info, double number) {
            LogUtils.e(TAG,"name:" + name + ",info:" + info + ",number:" + number);
        }
    };

    /**
     * Can be reached several times (close, back, completion, error); the null check makes sure the
     * player is released only once. The exit message is sent only while isLiving, and finish does
     * not wait for it because the listener is empty.
     */
    private void videoPlayEnd() {
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerView = null;
        }

        if(isLiving){
            sendActionMessage(EMMessage.MESSAGE_TYPE_EXIT, new LiveBase.MessageSendListener() {
                @Override
                public void onMessageSend() {

                }
            });
        }
        finish();
    }

    /**
     * No network state is handled; every value falls through to the empty default.
     */
    private NetStateUtil.NetChangeListener netChangeListener = new NetStateUtil.NetChangeListener() {
        @Override
        public void onNetStateChange(int netWorkState) {
            switch (netWorkState) {
                default:
                    break;
            }
        }
    };

    private LiveBase.LiveBaseInitCallBack initCallBack = new LiveBase.LiveBaseInitCallBack() {
        @Override
        public void onGetOtherUserInfo(UserOtherInfo info) {
            usernameView.setText(hostName);
            Glide.with(LivePlayActivity.this).load(hostAvatar).into(userAvatar);
        }

        @Override
        public void onOffLine() {
            ToastUtils.showToast(LivePlayActivity.this,R.string.live_user_login_other);
            finish();
        }

        @Override
        public void onCreateChatRoomSucc() {

        }

        @Override
        public void onJoinConversationSucc() {
            // Message input is enabled only once the conversation has been joined.
            setEnableMessageView();
        }
    };

}
