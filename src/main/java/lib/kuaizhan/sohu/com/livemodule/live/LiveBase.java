/*
 * Runs the shared part of a live room screen: onCreate reads the site and user ids, sets up the IM
 * client and registers a text-message handler, then calls the subclass hook before binding the
 * common views. A host reaches a conversation through createLiveChatRoom, which first asks the
 * server for a room id. A viewer goes through joinConversation, which needs sRoomId already set
 * and also reports and broadcasts its own join. Outgoing messages are echoed into messageView at
 * once and sent with nickname and type attributes, and incoming ones pass through callBack, which
 * keeps memberList and the audience counter current. Subclasses learn of progress through the
 * listener given to setInitCallBack, and onDestroy unregisters the handler and closes the client.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.bumptech.glide.Glide;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.KuaizhanBaseActivity;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.ACache;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.StringUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ChatRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveChatUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.PeriscopeLayout;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomMessagesView;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomUserDetailsDialog;

import retrofit2.Call;
import retrofit2.Response;

/**
 * LiveBase主要进行直播房间的操作，聊天室的接口调用
 */

public abstract class LiveBase extends KuaizhanBaseActivity {

    /**
     * Gate for the like button: set false by a like and back to true 6 seconds later, so taps in
     * between send nothing.
     */
    private boolean canClick = true;

    protected String sSiteId;
    /**
     * Room (conversation object id) looked up by both join paths; createLiveChatRoom fills it from
     * the server, while joinConversation expects it to be set beforehand.
     */
    protected String sRoomId;
    protected String sUserId;
    /**
     * Owner id: dropped from the fetched member list, the only sender whose host-leave message
     * closes the screen, and the last path segment of the share link.
     */
    protected String sOwnerId;
    /**
     * Current user's profile. sendMessage and share read its fields without a null check, so it
     * must be loaded first; sendActionMessage instead does nothing while it is null.
     */
    protected UserOtherInfo sUserinfo;
    /**
     * Created in onCreate for sUserId, then opened by the join paths and closed in onDestroy.
     */
    protected AVIMClient sAVIMClient;
    /**
     * First conversation matching sRoomId, set once the query returns; until then sendMessage
     * sends nothing over the network.
     */
    protected AVIMConversation sConversation;

    protected View bottomBar;
    /**
     * Kept in a field so onDestroy can unregister the same instance that registerMessageHandler
     * registered.
     */
    protected LiveChatUtil.LiveMessageHandler liveMessageHandler;
    protected PeriscopeLayout periscopeLayout;
    protected RecyclerView horizontalRecyclerView;
    /**
     * Null until showMemberList runs; the join and exit branches of callBack call it.
     */
    protected RecyclerView.Adapter horizontalAdapter;
    protected TextView audienceNumView;
    protected RoomMessagesView messageView;
    protected ImageView messageImg;
    /**
     * May stay null; every use is guarded, and events fired while it is null are simply lost.
     */
    private LiveBaseInitCallBack initCallBack;
    //成员列表，用于列表初始化
    protected List<String> memberList = new ArrayList<>();

    //直播中的标志
    protected boolean isLiving = false;

    /**
     * Order matters: the IM client and event handler are set up before the subclass hook, and the
     * subclass hook runs before initBaseView. The layout holding the shared view ids must
     * therefore be set in onActivityCreate, or the findViewById calls there return null.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sSiteId = ApplicationProxy.getInstance().mSiteId;
        sUserId = LiveUtils.getUserId(this);
        // Turns off caching of message queries for every client, so history queries go to the
        // server.
        AVIMClient.setMessageQueryCacheEnable(false);
        // Static registration, so offline events for any client reach this activity's handler.
        AVIMClient.setClientEventHandler(avimClientEventHandler);
        sAVIMClient = AVIMClient.getInstance(sUserId, "Mobile");
        onActivityCreate(savedInstanceState);
        initBaseView();
        registerMessageHandler();
    }

    /**
     * Binds the shared views and starts them locked: the comment button hidden and both click
     * targets disabled until setEnableMessageView.
     */
    private void initBaseView() {
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.periscope_layout);
        periscopeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPeriscopeLayoutClick();
            }
        });
        horizontalRecyclerView = (RecyclerView) findViewById(R.id.horizontal_recycle_view);
        audienceNumView = (TextView) findViewById(R.id.audience_num);
        messageView = (RoomMessagesView) findViewById(R.id.message_view);
        messageImg = (ImageView) findViewById(R.id.comment_image);
        messageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出输入界面，隐藏底部状态栏
                showInputView();
            }
        });
        bottomBar = findViewById(R.id.live_start_bottom_bar);
        //底部功能栏默认不可点击
        messageImg.setVisibility(View.INVISIBLE);
        messageImg.setClickable(false);
        periscopeLayout.setClickable(false);
    }

    /**
     * 直播状态可订阅时打开可点击
     */
    protected void setEnableMessageView() {
        messageImg.setVisibility(View.VISIBLE);
        messageImg.setClickable(true);
        periscopeLayout.setClickable(true);
    }

    /**
     * 点赞事件
     */
    protected void onPeriscopeLayoutClick() {
        // Example: a like at t=0 sends one like message and clears the flag; further taps until
        // t=6 s are ignored, and the posted runnable reopens the gate on the UI thread.
        if (canClick) {
            // 6秒后恢复可点击
            periscopeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClick = true;
                }
            }, 6000);
            canClick = false;
            //发送点赞消息
            sendActionMessage(EMMessage.MESSAGE_TYPE_LIKE, null);
        }
    }

    //向上飘动的心，通过线程不断调用实现
    protected void addHeartView() {
        // 模拟点赞动画
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts another thread that runs until the activity is finishing or
                // destroyed. An interrupt only cuts one sleep short. nextInt(400) + 200 gives a
                // pause of 200 to 599 ms between hearts.
                while (!isFinishing() && !isDestroyed()) {
                    // addHeart touches views, so it is posted to the UI thread rather than run on
                    // the background loop.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            periscopeLayout.addHeart();
                        }
                    });

                    try {
                        Thread.sleep(new Random().nextInt(400) + 200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }).start();
    }

    /**
     * 显示聊天界面的回调
     */
    protected void onMessageListInit() {
        // 初始化消息列表相关
        messageView.init();
        messageView.setMessageViewListener(new RoomMessagesView.MessageViewListener() {
            @Override
            public void onMessageSend(String content) {
                sendMessage(content, EMMessage.MESSAGE_TYPE_TXT, null);
            }

            @Override
            public void onItemClickListener(final EMMessage message) {
                // Messages from the current user open no profile dialog.
                if (!message.getFrom().equals(LiveUtils.getUserId(LiveBase.this))) {
                    LiveRequestApi.getInstance().getUserExtraInfo(message.getFrom(), new ResultCallback<UserOtherInfo>() {
                        @Override
                        protected void onSuccess(UserOtherInfo data) {
                            // No dialog once the screen has stopped.
                            if (data != null && !getSupportFragmentManager().isStateSaved()) {
                                showUserDetailsDialog(data);
                            }
                        }
                    });
                }
            }

            @Override
            public void onHiderBottomBar() {
                // Brings back the bar that showInputView hid.
                bottomBar.setVisibility(View.VISIBLE);

            }

        });
        messageView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * 在聊天界面显示输入框并弹出键盘
     */
    protected void showInputView() {
        // Hides the bar, shows and focuses the input field, and only 200 ms later asks for the
        // keyboard, so the field is visible and focused before the keyboard request.
        bottomBar.setVisibility(View.INVISIBLE);
        messageView.setShowInputView(true);
        messageView.getInputView().requestFocus();
        messageView.getInputView().requestFocusFromTouch();
        bottomBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveUtils.showKeyboard(messageView.getInputView());

            }
        }, 200);
    }

    /**
     * 获取房间的成员列表
     *
     * @param roomId
     */
    protected void showMemberList(String roomId) {
        // The adapter is given memberList itself, so later in-place edits by this method and by
        // callBack appear after notifyDataSetChanged. A null or empty server reply leaves the list
        // and counter as they were.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecyclerView.setLayoutManager(layoutManager);
        horizontalAdapter = new AvatarAdapter(this, memberList);
        horizontalRecyclerView.setAdapter(horizontalAdapter);
        LiveRequestApi.getInstance().getChatRoomMember(roomId, sSiteId, new ResultCallback<List<String>>() {
            @Override
            protected void onSuccess(final List<String> data) {
                if (data != null && data.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the contents and drops the owner, so only the audience is
                            // counted; remove(Object) drops the first match only. Example: reply
                            // [owner, a, b] leaves [a, b] and shows "2 人".
                            memberList.clear();
                            memberList.addAll(data);
                            memberList.remove(sOwnerId);
                            audienceNumView.setText(String.valueOf(memberList.size()) + " 人");
                            audienceNumView.setVisibility(View.VISIBLE);
                            horizontalRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });

                }
            }
        });

    }

    /**
     * 发送人物行为消息
     *
     * @param actionType 行为类型
     */
    protected void sendActionMessage(String actionType, MessageSendListener messageSendListener) {
        // With no profile loaded this sends nothing and never calls the listener.
        if (sUserinfo != null) {
            EMMessage action = new EMMessage();
            action.setLive_Message_Sender_Nickname(sUserinfo.nickyName);
            // Sets the text for each known type; a like or any other type leaves the content null.
            switch (actionType) {
                case EMMessage.MESSAGE_TYPE_EXIT:
                    action.setLive_Message_Type(EMMessage.MESSAGE_TYPE_EXIT);
                    action.setContent("离开了本房间");
                    break;
                case EMMessage.MESSAGE_TYPE_HOST_LEAVE:
                    action.setLive_Message_Type(EMMessage.MESSAGE_TYPE_HOST_LEAVE);
                    action.setContent("主播离开了本房间");
                    break;
                case EMMessage.MESSAGE_TYPE_JOIN:
                    action.setLive_Message_Type(EMMessage.MESSAGE_TYPE_JOIN);
                    action.setContent("进入房间");
                    break;
                case EMMessage.MESSAGE_TYPE_LIKE:
                    action.setLive_Message_Type(EMMessage.MESSAGE_TYPE_LIKE);
                    break;
            }
            // Only the content of action is used; sendMessage builds its own message with
            // actionType as the type.
            sendMessage(action.getContent(), actionType, messageSendListener);
        }
    }

    /**
     * 实现聊天消息反馈
     */
    protected LiveChatUtil.LiveMessageCallBack callBack = new LiveChatUtil.LiveMessageCallBack() {
        // Turns an incoming IM message into an EMMessage, shows it, then acts on its type. Any
        // failure, such as a message that is not AVIMTextMessage or one with no type attribute
        // (switch on a null String throws), lands in the empty catch; the message may already be
        // shown by then, with the member list left as it was.
        @Override
        public void onReceiveMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            try {
                AVIMTextMessage textMessage = (AVIMTextMessage) message;
                EMMessage emMessage = new EMMessage();
                emMessage.setContent(textMessage.getText());
                emMessage.setFrom(textMessage.getFrom());
                emMessage.setLive_Message_Sender_Nickname((String) textMessage.getAttrs().get(EMMessage.Live_Message_Sender_Nickname_KEY));
                emMessage.setLive_Message_Type((String) textMessage.getAttrs().get(EMMessage.Live_Message_Type_KEY));
                messageView.addMessage(emMessage);
                messageView.refreshSelectLast();
                switch (emMessage.getLive_Message_Type()) {
                    case EMMessage.MESSAGE_TYPE_JOIN:
                        // A repeat join is moved to the end instead of added twice. Example: [a,
                        // b] and a join from a gives [b, a]; the count stays 2.
                        if (!message.getFrom().isEmpty()) {
                            if (memberList.contains(message.getFrom())) {
                                memberList.remove(message.getFrom());
                                memberList.add(message.getFrom());
                            } else {
                                memberList.add(message.getFrom());
                            }
                            audienceNumView.setText(String.valueOf(memberList.size()));
                            horizontalAdapter.notifyDataSetChanged();
                            onUserJoin(sSiteId, sRoomId, message.getFrom());
                        }
                        break;
                    case EMMessage.MESSAGE_TYPE_HOST_LEAVE:
                        // Only a host-leave from the known owner ends the room; the same type from
                        // anyone else is just shown.
                        if (sOwnerId != null && sOwnerId.equals(message.getFrom())) {
                            ToastUtils.showToast(LiveBase.this, R.string.live_over);
                            finish();
                        }
                        break;
                    case EMMessage.MESSAGE_TYPE_EXIT:
                        // Removes the leaver, updates the counter and reports the leave to the
                        // server for this site and room.
                        if (!message.getFrom().isEmpty()) {
                            memberList.remove(message.getFrom());
                            audienceNumView.setText(String.valueOf(memberList.size()));
                            horizontalAdapter.notifyDataSetChanged();
                            onUserLeave(sSiteId, sRoomId, message.getFrom());
                        }
                        break;
                }
            } catch (Exception e) {

            }
        }

    };
    // 监听客户端连接状态（离线等）
    private AVIMClientEventHandler avimClientEventHandler = new AVIMClientEventHandler() {

        // Pause and resume are ignored; only going offline is passed on.
        @Override
        public void onConnectionPaused(AVIMClient avimClient) {

        }

        @Override
        public void onConnectionResume(AVIMClient avimClient) {

        }

        @Override
        public void onClientOffline(AVIMClient avimClient, int i) {
            // Forwards to the subclass listener when one is set.
            if (initCallBack != null) {
                initCallBack.onOffLine();
            }
        }
    };

    /**
     * Events the subclass receives from this class through setInitCallBack.
     */
    protected interface LiveBaseInitCallBack {
        void onCreateChatRoomSucc();

        void onJoinConversationSucc();

        void onOffLine();

        void onGetOtherUserInfo(UserOtherInfo info);
    }

    /**
     * Called when a conversation send finishes, whether it succeeded or failed.
     */
    protected interface MessageSendListener {
        void onMessageSend();
    }

    /**
     * 成员列表的布局适配器
     */
    private class AvatarAdapter extends RecyclerView.Adapter<AvatarViewHolder> {
        List<String> namelist;
        Context context;

        public AvatarAdapter(Context context, List<String> namelist) {
            this.namelist = namelist;
            this.context = context;
        }

        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AvatarViewHolder(LayoutInflater.from(context).inflate(R.layout.avatar_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final AvatarViewHolder holder, int position) {
            final String userId = namelist.get(position);
            // Tags the item with the user it is bound to, so the reply below can tell whether the
            // holder was rebound meanwhile.
            holder.itemView.setTag(R.id.avatar, userId);
            // Each bind starts a network request. The click listener and avatar are set only when
            // user info arrives, so until then, or on a null result, the item is not clickable. An
            // answer for a user that the holder no longer shows, or for a destroyed screen, is
            // dropped.
            LiveRequestApi.getInstance().getUserExtraInfo(userId, new ResultCallback<UserOtherInfo>() {
                @Override
                protected void onSuccess(final UserOtherInfo data) {
                    if (data != null && userId.equals(holder.itemView.getTag(R.id.avatar)) && !isDestroyed()) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showUserDetailsDialog(data);
                            }
                        });
                        // Loads the small avatar; the profile is expected to carry a non-null
                        // avatar here.
                        Glide.with(context).load(data.avatar.tiny).into(holder.avatar);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so the count follows memberList after each
            // notifyDataSetChanged.
            return namelist.size();
        }
    }

    /**
     * 成员列表布局ViewHolder
     */
    private class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
        }
    }

    //初始化并实例化ChatRoom
    protected void createLiveChatRoom(String streamName) {
        // Host path, one step per callback: create the room on the server, open the client, find
        // the conversation whose objectId is the room id, join it, then start hearts, the message
        // list and the member list. A failure at any step stops the chain without notice. Unlike
        // joinConversation, it neither reports its own join to the server nor broadcasts one.
        LiveRequestApi.getInstance().createChatRoom(sSiteId, LiveUtils.getUserId(this), streamName, new ResultCallback<ChatRoomModel>() {
            @Override
            protected void onSuccess(ChatRoomModel data) {
                // The room id the server returns is what the conversation query below matches on.
                sRoomId = data.roomId;
                sAVIMClient.open(new AVIMClientCallback() {

                    @Override
                    public void done(AVIMClient avimClient, AVIMException e) {
                        if (null == e) {
                            AVIMConversationQuery query = sAVIMClient.getQuery();
                            // Matches the conversation by its object id; only the first result is
                            // used.
                            query.whereEqualTo("objectId", sRoomId);
                            query.findInBackground(new AVIMConversationQueryCallback() {
                                @Override
                                public void done(List<AVIMConversation> list, AVIMException e) {
                                    if (null == e && null != list && list.size() > 0) {
                                        sConversation = list.get(0);
                                        if (null != sConversation) {
                                            sConversation.join(new AVIMConversationCallback() {
                                                @Override
                                                public void done(AVIMException e) {
                                                    if (e == null) {
                                                        LogUtils.e("Host join conversation");
                                                        addHeartView();
                                                        onMessageListInit();
                                                        showMemberList(sRoomId);
                                                        isLiving = true;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    //加入直播聊天室
    protected void joinConversation() {
        // Viewer path: same open, query and join steps as createLiveChatRoom, using the sRoomId
        // already set. After a join it also notifies the listener, reports this user's join to the
        // server and broadcasts a join message, the last only when a profile is loaded.
        sAVIMClient.open(new AVIMClientCallback() {

            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (null == e) {
                    AVIMConversationQuery query = sAVIMClient.getQuery();
                    query.whereEqualTo("objectId", sRoomId);
                    query.findInBackground(new AVIMConversationQueryCallback() {
                        @Override
                        public void done(List<AVIMConversation> list, AVIMException e) {
                            if (null == e && null != list && list.size() > 0) {
                                sConversation = list.get(0);
                                if (null != sConversation) {
                                    sConversation.join(new AVIMConversationCallback() {
                                        @Override
                                        public void done(AVIMException e) {
                                            if (e == null) {
                                                if (initCallBack != null) {
                                                    initCallBack.onJoinConversationSucc();
                                                }
                                                LogUtils.e("Host join conversation");
                                                addHeartView();
                                                onMessageListInit();
                                                onUserJoin(sSiteId, sRoomId, sUserId);
                                                showMemberList(sRoomId);
                                                // Other clients receive this and add the sender to
                                                // their member lists through callBack.
                                                sendActionMessage(EMMessage.MESSAGE_TYPE_JOIN, null);
                                                isLiving = true;
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 发送消息内容
     *
     * @param content 发送内容
     * @param type    消息类型
     */
    protected void sendMessage(String content, String type, final MessageSendListener messageSendListener) {
        // Shows the message locally before sending, so it appears even if the send later fails or
        // no conversation is joined yet. Needs sUserinfo, since its fields are read without a
        // check.
        EMMessage emMessage = new EMMessage();
        emMessage.setLive_Message_Type(type);
        emMessage.setContent(content);
        emMessage.setFrom(sUserinfo.userId);
        emMessage.setLive_Message_Sender_Nickname(sUserinfo.nickyName);
        messageView.addMessage(emMessage);
        messageView.refreshSelectLast();
        AVIMTextMessage msg = new AVIMTextMessage();
        // Nickname and type travel as attributes; callBack reads them back with the same keys,
        // while the sender id comes from the IM message itself.
        Map<String, Object> attr = new HashMap<>();
        attr.put(EMMessage.Live_Message_Sender_Nickname_KEY, sUserinfo.nickyName);
        attr.put(EMMessage.Live_Message_Type_KEY, type);
        msg.setText(content);
        msg.setAttrs(attr);
        // Without a conversation nothing is sent and the listener is never called.
        if (null != sConversation) {
            sConversation.sendMessage(msg, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (messageSendListener != null) {
                        messageSendListener.onMessageSend();
                    }
                    if (e == null) {
                        LogUtils.e("message succ");
                    }
                }
            });
        }
    }

    /**
     * 人物行为反馈消息监听
     */
    private void registerMessageHandler() {
        // 注册默认的消息处理器
        liveMessageHandler = new LiveChatUtil.LiveMessageHandler(callBack);
        // This runs on every onCreate, registering this activity's handler for text messages;
        // onDestroy unregisters it.
        AVIMMessageManager.registerMessageHandler(AVIMTextMessage.class, liveMessageHandler);
    }

    /**
     * 获取用户额外信息
     *
     * @param userId
     */
    protected void getUserInfo(final String userId) {
        //将用户信息进行缓存
        final ACache cache = ACache.get(ApplicationProxy.getInstance().getApplication());
        // The cached copy is shown first, so the profile appears before the network reply.
        sUserinfo = GsonHelper.getInstance().fromJson(cache.getAsString(userId), UserOtherInfo.class);
        if (sUserinfo != null && null != initCallBack) {
            initCallBack.onGetOtherUserInfo(sUserinfo);
        }
        // Network refresh: the reply is cached, then adopted only if it differs from what is held.
        LiveRequestApi.getInstance().getUserExtraInfo(userId, new ResultCallback<UserOtherInfo>() {
            @Override
            protected void onSuccess(UserOtherInfo data) {
                if (data != null) {
                    // Only complete records are cached, so a later cache hit always has these four
                    // fields.
                    if (data.userId != null && data.avatar != null && data.nickyName != null && data.signature != null) {
                        cache.put(userId, GsonHelper.getInstance().toJson(data));
                    }
                    // A destroyed screen shows nothing more.
                    if (isDestroyed()) {
                        return;
                    }
                    // sUserinfo is replaced only when a listener is set. Example: cached profile
                    // X, reply Y unequal to X, listener set: sUserinfo becomes Y and the listener
                    // runs a second time; a reply equal to X triggers nothing.
                    if (sUserinfo == null) {
                        if (null != initCallBack) {
                            sUserinfo = data;
                            initCallBack.onGetOtherUserInfo(data);
                        }
                    } else if (!sUserinfo.equals(data)) {
                        if (null != initCallBack) {
                            sUserinfo = data;
                            initCallBack.onGetOtherUserInfo(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports a member joining this room; the reply gets only the default callback handling.
     */
    private void onUserJoin(String siteId, String roomId, String memberId) {
        LiveRequestApi.getInstance().userJoin(siteId, roomId, memberId, new ResultCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
            }
        });
    }

    /**
     * Reports a member leaving; like onUserJoin, nothing beyond the default callback handling runs
     * on the reply.
     */
    private void onUserLeave(String siteId, String roomId, String memberId) {
        LiveRequestApi.getInstance().userLeave(siteId, roomId, memberId, new ResultCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
            }
        });
    }

    /**
     * 显示房间用户信息界面
     *
     * @param userOtherInfo 要显示的用户信息
     */
    public void showUserDetailsDialog(UserOtherInfo userOtherInfo) {
        // Create the fragment and show it as a dialog.
        final RoomUserDetailsDialog dialog = RoomUserDetailsDialog.newInstance(userOtherInfo);
        // A mention click only closes the dialog.
        dialog.setUserDetailsDialogListener(new RoomUserDetailsDialog.UserDetailsDialogListener() {
            @Override
            public void onMentionClick(String username) {
                dialog.dismiss();
            }
        });
        // Shown under a fixed tag on the support fragment manager.
        dialog.show(getSupportFragmentManager(), "RoomUserDetailsDialog");
    }

    /**
     * Should be called before the join paths finish, since events fired earlier are not replayed.
     */
    protected void setInitCallBack(LiveBaseInitCallBack callBack) {
        initCallBack = callBack;
    }

    /**
     * Runs after the IM client is set up and before the shared views are bound.
     */
    protected abstract void onActivityCreate(@Nullable Bundle savedInstanceState);


    /**
     * 通过反射调用分享对话框分享直播
     *
     */

    protected void share(Activity activity) {

        String shareTitle = getResources().getString(R.string.live_share_title);
        shareTitle = String.format(shareTitle, sUserinfo.nickyName, ApplicationProxy.getInstance().mAppName);
        String shareContent = getResources().getString(R.string.live_share_content);
        String shareLink = ApplicationProxy.getInstance().mHomeUrl + "/app/live/" + ApplicationProxy.getInstance().mSiteId + "/common/" + sOwnerId;
        shareLink = StringUtils.transformHttpsToHttp(shareLink);

            try {
                // The sharing class is looked up by name at runtime and needs a public no-argument
                // constructor. If the class or method is missing, or the call throws, the stack
                // trace is printed and no dialog appears; errors thrown inside showShareDialog
                // arrive wrapped in InvocationTargetException.
                Class<?> shareUtilsClass = Class.forName("com.sohu.kuaizhan.wrapper.utils.ShareUtils");
                Method method = shareUtilsClass.getDeclaredMethod("showShareDialog",Context.class,String.class,String.class,String.class);
                Object shareUtils = shareUtilsClass.newInstance();
                method.invoke(shareUtils,activity,shareTitle,shareContent,shareLink);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

    }

    @Override
    protected void onDestroy() {
        // The handler is unregistered and the IM client closed before the activity is destroyed;
        // the result is only logged.
        AVIMMessageManager.unregisterMessageHandler(AVIMTextMessage.class, liveMessageHandler);
        if (null != sAVIMClient) {
            sAVIMClient.close(new AVIMClientCallback() {

                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    LogUtils.d("Logout!");
                }
            });
        }
        // The base class is destroyed only after the handler is removed and the close request is
        // issued.
        super.onDestroy();
    }
}
