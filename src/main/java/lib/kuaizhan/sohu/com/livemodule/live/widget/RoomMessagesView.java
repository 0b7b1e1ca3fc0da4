/*
 * Chat panel for a live room: a ListView of EMMessage rows above a text input and a send button,
 * all inflated from widget_room_messages. The owner must call the public no-argument init() before
 * use, because it creates messageList and the adapter and wires the send button; before that,
 * addMessage fails on the null list and refreshSelectLast does nothing. Messages enter through
 * addMessage and appear only after refreshSelectLast notifies the adapter and scrolls to the end.
 * User actions leave through MessageViewListener: sent text, tapped rows and a request to hide the
 * bottom bar.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;

public class RoomMessagesView extends RelativeLayout {
    private ListView listview;
    private EditText editview;
    private TextView sendBtn;
    private View sendContainer;
    private ListAdapter adapter;
    /**
     * Shared with the adapter and capped at 2000 entries by addMessage.
     */
    public List<EMMessage> messageList;
    /**
     * Assigned after the private init runs and used only for the empty-input toast.
     */
    private Context mContext;

    /**
     * Null until setMessageViewListener is called; while it is null, tapping send does nothing at
     * all, not even the empty-input toast.
     */
    private MessageViewListener messageViewListener;

    /**
     * onMessageSend receives the raw input text, onItemClickListener receives the tapped row's
     * message, and onHiderBottomBar fires after each non-empty send.
     */
    public interface MessageViewListener {
        void onMessageSend(String content);

        void onItemClickListener(EMMessage message);

        void onHiderBottomBar();
    }

    /**
     * Constructor for code; attrs is passed as null and the private init does not read it.
     */
    public RoomMessagesView(Context context) {
        super(context);
        init(context, null);
        mContext = context;
    }

    public RoomMessagesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomMessagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        mContext = context;
    }

    /**
     * Inflates into this view itself, so the child ids are then found with findViewById on this.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_room_messages, this);
        listview = (ListView) findViewById(R.id.listview);
        editview = (EditText) findViewById(R.id.edit_text);
        sendBtn = (TextView) findViewById(R.id.btn_send);
        sendContainer = findViewById(R.id.container_send);
    }

    public EditText getInputView(){
        return editview;
    }

    /**
     * Calling this a second time replaces messageList and the adapter, dropping every message
     * shown so far.
     */
    public void init() {
        messageList = new ArrayList<>();
        adapter = new ListAdapter(getContext());
        listview.setAdapter(adapter);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageViewListener!=null) {
                    // Empty input shows a toast and leaves the input row open.
                    if (TextUtils.isEmpty(editview.getText())) {
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.live_input_is_null),Toast.LENGTH_SHORT).show();
                    } else {
                        // The listener gets the text before the field is cleared; then the input
                        // row is hidden and the bottom bar callback fires.
                        messageViewListener.onMessageSend(editview.getText().toString());
                        editview.setText("");
                        setShowInputView(false);
                        if (messageViewListener!=null){
                            messageViewListener.onHiderBottomBar();
                        }
                    }
                }
            }
        });

    }

    /**
     * INVISIBLE rather than GONE, so the send row keeps its space in the layout.
     */
    public void setShowInputView(boolean showInputView) {
        if (showInputView) {
            sendContainer.setVisibility(VISIBLE);
        } else {
            sendContainer.setVisibility(INVISIBLE);
            // 隐藏输入法
            editview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveUtils.hideKeyboard(editview);
                }
            }, 200);

        }
    }

    public void setMessageViewListener(MessageViewListener messageViewListener) {
        this.messageViewListener = messageViewListener;
    }

    /**
     * Does not notify the adapter, so call refreshSelectLast afterwards to show the change; null
     * messages are ignored.
     */
    public void addMessage(EMMessage message) {
        if (message!=null){
            messageList.add(message);

            // 控制messageList的大小
            if (messageList.size()>2000) {
                messageList.remove(0);
            }
        }
    }

    /**
     * Redraws all rows and scrolls smoothly to the last one, at index getCount() - 1.
     */
    public void refreshSelectLast() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listview.smoothScrollToPosition(adapter.getCount() - 1);
        }
    }

    /**
     * Caches a row's two child views in its tag so recycled rows skip findViewById.
     */
    private static class MyViewHolder {
        TextView content;
        ImageView like;
    }

    private class ListAdapter extends BaseAdapter {

        private final Context context;
        /**
         * Five heart drawables, loaded once here so that getView never reloads them; like rows
         * pick one at random.
         */
        Drawable color1;
        Drawable color2;
        Drawable color3;
        Drawable color4;
        Drawable color5;
        Drawable[] drawables;

        public ListAdapter(Context context) {
            this.context = context;

            color1 = context.getResources().getDrawable(R.drawable.ic_live_heart_s1);
            color2 = context.getResources().getDrawable(R.drawable.ic_live_heart_s2);
            color3 = context.getResources().getDrawable(R.drawable.ic_live_heart_s3);
            color4 = context.getResources().getDrawable(R.drawable.ic_live_heart_s4);
            color5 = context.getResources().getDrawable(R.drawable.ic_live_heart_s5);
            drawables = new Drawable[]{color1, color2, color3, color4, color5};
        }

        @Override
        public int getCount() {
            // Returns 0 while messageList is null.
            return messageList == null ? 0 : messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder viewHolder = null;
            // Inflates only when the ListView offers no recycled row; otherwise it reuses the
            // holder from the tag. Every branch below therefore sets the heart's visibility,
            // because a recycled row may still show one.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_room_msgs_item,
                        parent, false);
                viewHolder = new MyViewHolder();
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.like = (ImageView) convertView.findViewById(R.id.like);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyViewHolder) convertView.getTag();
            }
            final EMMessage message = messageList.get(position);
            try {

                // 昵称与内容来自其他用户，需转义后再拼入HTML
                String nickyName = TextUtils.htmlEncode(String.valueOf(message.getLive_Message_Sender_Nickname()));
                //字体颜色
                switch (message.getLive_Message_Type()) {
                    case EMMessage.MESSAGE_TYPE_TXT: {
                        viewHolder.like.setVisibility(INVISIBLE);
                        // Each row shows the nickname and a colon in #FFD369, then the body in
                        // white, rendered by Html.fromHtml; here the body is the escaped message
                        // content.
                        String content = "<font color=\"" + "#FFD369" + "\">" + nickyName + ":" + "</font>"
                                + "<font color=\"" + "#FFFFFF" + "\">"
                                + TextUtils.htmlEncode(String.valueOf(message.getContent())) + "</font>";
                        viewHolder.content.setText(Html.fromHtml(content));
                    }
                    break;
                    case EMMessage.MESSAGE_TYPE_LIKE: {
                        viewHolder.like.setVisibility(VISIBLE);
                        // nextInt(5) yields 0 to 4, so each like row gets one of the five hearts,
                        // and the pick can change each time the row is rebound.
                        viewHolder.like.setImageDrawable(drawables[new Random().nextInt(5)]);
                        String content = "<font color=\"" + "#FFD369" + "\">" + nickyName + ":" + "</font>"
                                + "<font color=\"" + "#FFFFFF" + "\">"
                                + context.getResources().getString(R.string.live_chat_room_like)
                                + "</font>";
                        viewHolder.content.setText(Html.fromHtml(content));
                    }
                    break;
                    // Join, exit and host-leave rows show fixed text instead of the message
                    // content and hide the heart.
                    case EMMessage.MESSAGE_TYPE_JOIN: {
                        viewHolder.like.setVisibility(INVISIBLE);
                        String content = "<font color=\"" + "#FFD369" + "\">" + nickyName + ":" + "</font>"
                                + "<font color=\"" + "#FFFFFF" + "\">"
                                + "加入了直播间"
                                + "</font>";
                        viewHolder.content.setText(Html.fromHtml(content));
                    }
                    break;
                    case EMMessage.MESSAGE_TYPE_EXIT: {
                        viewHolder.like.setVisibility(INVISIBLE);
                        String content = "<font color=\"" + "#FFD369" + "\">" + nickyName + ":" + "</font>"
                                + "<font color=\"" + "#FFFFFF" + "\">"
                                + "退出了直播间"
                                + "</font>";
                        viewHolder.content.setText(Html.fromHtml(content));
                    }
                    break;
                    case EMMessage.MESSAGE_TYPE_HOST_LEAVE:
                    {
                        viewHolder.like.setVisibility(INVISIBLE);
                        String content = "<font color=\"" + "#FFD369" + "\">" + nickyName + ":" + "</font>"
                                + "<font color=\"" + "#FFFFFF" + "\">"
                                + "主播离开了直播间"
                                + "</font>";
                        viewHolder.content.setText(Html.fromHtml(content));
                    }
                }
                // The listener is reattached on every bind, so a recycled row reports the message
                // at its current position.
                viewHolder.content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageViewListener != null) {
                            messageViewListener.onItemClickListener(message);
                        }
                    }
                });
            } catch (Exception e) {
                // Any binding exception is printed, and the row is still returned.
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
