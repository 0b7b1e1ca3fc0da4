/*
 * Runs the host side of a live broadcast: it reads the push URL and stream name from the launching
 * intent, builds a KSYStreamer that previews the camera into a GLSurfaceView and pushes to that
 * URL, and shows the host's name and avatar once the base class reports the user's profile.
 * Pressing start begins the push, opens the chat room and starts a once-a-minute status ack
 * through LiveRequestApi. Closing, pressing back or being signed in elsewhere ends the session.
 * The camera preview follows onResume and onPause, and onDestroy releases the streamer and cancels
 * the ack timer.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.Manifest;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.util.Timer;
import java.util.TimerTask;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AckResponse;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.EaseImageView;

public class LiveRecordActivity extends LiveBase {
    /**
     * Request code passed to requestPermissions for the combined camera, audio and storage prompt.
     */
    private static final int PERMISSION_REQUEST_CAMERA_AUDIOREC = 1;
    private static String TAG = "LiveRecordActivity";

    private GLSurfaceView mCameraPreview;
    private KSYStreamer mStreamer;
    private View shareImg;
    private String pushUrl;

    private TextView usernameView;
    private ImageView closeImg;
    private ImageView switchCam;
    private LinearLayout startBtn;
    private EaseImageView userAvatar;

    private boolean isStartLiveing = false;
    /**
     * Status codes sent with each ack: the timer sends the normal value while streaming and
     * videoRecordEnd sends the stop value; the pause value is not sent anywhere in this class.
     */
    private static String ACK_STATUS_NORMAL = "1";
    private static String ACK_STATUS_STOP = "2";
    private static String ACK_STATUS_PAUSE = "3";

    /**
     * Timer and task behind the one-minute ack heartbeat; both are created on the first start and
     * the timer is cancelled in onDestroy.
     */
    private Timer mTimer;
    private TimerTask timerTask;
    private String streamName;

    /**
     * Receives LiveBase events once initView has registered it with setInitCallBack.
     */
    private LiveBaseInitCallBack initCallBack = new LiveBaseInitCallBack() {

        @Override
        public void onCreateChatRoomSucc() {
            // 暂不做处理
        }

        @Override
        public void onJoinConversationSucc() {
            // 暂不做处理
        }

        @Override
        public void onGetOtherUserInfo(UserOtherInfo userOtherInfo) {
            // Stores the host's id in the shared owner field, then shows the nickname and the
            // large avatar, which Glide loads asynchronously.
            sOwnerId = userOtherInfo.userId;
            usernameView.setText(userOtherInfo.nickyName);
            Glide.with(LiveRecordActivity.this).load(userOtherInfo.avatar.large).into(userAvatar);
        }

        @Override
        public void onOffLine() {
            // videoRecordEnd runs only from the send callback, so the activity closes after the
            // host-leave message is sent, while the signed-in-elsewhere toast is shown at once.
            sendActionMessage(EMMessage.MESSAGE_TYPE_HOST_LEAVE, new MessageSendListener() {
                @Override
                public void onMessageSend() {
                    videoRecordEnd();
                }
            });
            ToastUtils.showToast(LiveRecordActivity.this, R.string.live_user_login_other);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//应用运行时，保持屏幕高亮，不锁屏
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_live);

        // Extras are read before initCameraView because the streamer is given pushUrl there, and
        // streamName is needed later for the acks and the chat room.
        pushUrl = getIntent().getStringExtra("pushUrl");
        streamName = getIntent().getStringExtra("streamName");
        LogUtils.e(pushUrl);
        initView();
        initCameraView();
        // Placed last so the profile result, delivered to onGetOtherUserInfo, finds usernameView
        // and userAvatar already bound by initView.
        getUserInfo(LiveUtils.getUserId(this));
    }

    /**
     * 初始化View
     */
    private void initView() {
        usernameView = (TextView) findViewById(R.id.tv_username);
        userAvatar = (EaseImageView) findViewById(R.id.live_user_avatar);
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to show until the profile has loaded.
                if (sUserinfo != null) {
                    showUserDetailsDialog(sUserinfo);
                }
            }
        });
        // 开始直播
        startBtn = (LinearLayout) findViewById(R.id.btn_start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLive();
            }
        });

        closeImg = (ImageView) findViewById(R.id.img_bt_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoRecordEnd();
            }
        });

        switchCam = (ImageView) findViewById(R.id.img_bt_switch_camera);
        switchCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mStreamer is created in initCameraView, which runs right after initView, before
                // any click can arrive.
                mStreamer.switchCamera();
            }
        });

        shareImg = findViewById(R.id.img_bt_share);
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(LiveRecordActivity.this);
            }
        });

        // Registering here routes the profile result requested in onActivityCreate to
        // initCallBack.
        this.setInitCallBack(initCallBack);
    }

    /**
     * Sends the first ack at once and then every 60 000 ms on the Timer's own background thread;
     * the Timer and task are created lazily and reused if they already exist.
     */
    private void startTimerAckTask() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    LiveRequestApi.getInstance().
                            sendAckToServer(sSiteId, streamName, ACK_STATUS_NORMAL, new ResultCallback<AckResponse>());
                }
            };
        }

        mTimer.schedule(timerTask, 0, 60 * 1000);//每分钟请求一次

    }

    private void startLive() {
        // Without the loaded profile nothing is started and only a toast is shown.
        if (sUserinfo == null) {
            ToastUtils.showToast(this, R.string.live_no_user_info);
        } else {
            mStreamer.startStream();

            //开始发送定时心跳
            startTimerAckTask();
            createLiveChatRoom(streamName);
            // Hiding the start button keeps the stream, the ack timer and the chat room from being
            // started a second time.
            startBtn.setVisibility(View.INVISIBLE);
            ToastUtils.showToast(this, R.string.live_start_live);
            shareImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化预览页面
     */
    private void initCameraView() {
        mCameraPreview = (GLSurfaceView) findViewById(R.id.camera_surface);
        mStreamer = new KSYStreamer(this);
        mStreamer.setDisplayPreview(mCameraPreview);
        mStreamer.setUrl(pushUrl);

        // Preview and encoded output use the same resolution setting and the same 15 fps; the
        // video bitrate is given as three kbps values, 600, 800 and 400, and audio as 44.1 kHz at
        // 48 kbps.
        mStreamer.setPreviewResolution(480, 0);
        mStreamer.setTargetResolution(480, 0);
        mStreamer.setPreviewFps(15f);
        mStreamer.setTargetFps(15f);
        mStreamer.setVideoKBitrate(600, 800, 400);
        mStreamer.setAudioSampleRate(44100);
        mStreamer.setAudioKBitrate(48);
        mStreamer.setEncodeMethod(1);
        // 开启美颜滤镜
        if (mStreamer.getVideoEncodeMethod() == 1) {
            mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 19);
            mStreamer.setEnableImgBufBeauty(true);
        }
        mStreamer.setRotateDegrees(0);
        mStreamer.setEnableStreamStatModule(false);
        mStreamer.setOnInfoListener(new KSYStreamer.OnInfoListener() {
            @Override
            public void onInfo(int what, int msg1, int msg2) {
                // Only the info code is logged; both extra arguments are ignored.
                LogUtils.e(TAG, what + "");
            }
        });
        mStreamer.setOnErrorListener(new KSYStreamer.OnErrorListener() {
            @Override
            public void onError(int what, int msg1, int msg2) {
            }
        });
        //开启异常重连，每隔3秒1次。
        mStreamer.setEnableAutoRestart(true, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview is restarted on each resume, but only when both camera and audio permission
        // are already granted.
        startCameraPreviewWithPermCheck();
        mStreamer.onResume();
    }

    private void startCameraPreviewWithPermCheck() {
        int cameraPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (cameraPerm != PackageManager.PERMISSION_GRANTED ||
                audioPerm != PackageManager.PERMISSION_GRANTED) {
            // From Android 6.0 the permissions are requested at runtime, together with external
            // storage read; on older versions a missing permission can only be reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        PERMISSION_REQUEST_CAMERA_AUDIOREC);
            } else {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check");
                Toast.makeText(this, "No CAMERA or AudioRecord permission, please check", Toast.LENGTH_LONG).show();
            }
        } else {
            mStreamer.startCameraPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the preview on pause lets go of the camera; onResume starts it again.
        mStreamer.onPause();
        mStreamer.stopCameraPreview();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the session, which finishes the activity, and the event is still passed on to
        // the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            videoRecordEnd();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The room is notified and the stop ack sent only while the base class reports the host as
     * live; the activity finishes in every case, without waiting for either request.
     */
    private void videoRecordEnd() {
        if (isLiving) {
            sendActionMessage(EMMessage.MESSAGE_TYPE_HOST_LEAVE, new MessageSendListener() {
                @Override
                public void onMessageSend() {
                    LiveRecordActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            LiveRequestApi.getInstance().sendAckToServer(sSiteId, streamName, ACK_STATUS_STOP, new ResultCallback<AckResponse>());
        }
        finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the streamer and stops the heartbeat so no further ack is scheduled once the
        // activity is gone.
        mStreamer.release();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
