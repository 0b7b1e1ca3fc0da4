/*
 * Shows live streams in a RecyclerView as square avatar tiles, two per row. setData replaces the
 * backing list and redraws every row. Each bind asks LiveRequestApi for the host's profile and
 * fills in the title and avatar when the answer arrives. Once the profile has arrived, tapping the
 * avatar opens LivePlayActivity with the stream's pull URL, room id, stream name and the host's
 * name and avatar.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.ScreenUtil;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.LiveHolder> {

    /**
     * The adapter's own list, filled by setData, so later changes to the caller's list do not
     * change which items are shown; it is never null after construction.
     */
    private List<LiveData> mList = null;
    private Context mContext;

    public LiveAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * A null argument keeps the current items but still forces a full redraw, while a non-null
     * list, even an empty one, replaces them all.
     */
    public void setData(List<LiveData> datas) {
        if (datas != null) {
            mList.clear();
            mList.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public LiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params
        // without adding it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_list, parent, false);
        return new LiveHolder(view);
    }

    @Override
    public void onBindViewHolder(final LiveHolder holder, int position) {
        // Each bind starts a new profile request; the holder is tagged with its item, and an
        // answer for an item that the holder no longer shows, or for a destroyed screen, is
        // dropped.
        final LiveData liveData = mList.get(position);
        holder.itemView.setTag(liveData);
        if (liveData != null) {
            // Fetch the host's profile, then fill in title, avatar and the play link
            LiveRequestApi.getInstance().getUserExtraInfo(liveData.ownerId, new ResultCallback<UserOtherInfo>() {
                @Override
                protected void onSuccess(final UserOtherInfo data) {
                    // The item check compares references, so only the exact LiveData last bound to
                    // this holder gets the answer. The cast means the adapter must be built with
                    // an Activity context, or every answer throws here.
                    if (holder.itemView.getTag() != liveData || ((Activity) mContext).isDestroyed()) {
                        return;
                    }
                    holder.itemTitle.setText(data.nickyName);
                    Glide.with(mContext)
                            .load(data.avatar.tiny)
                            .into(holder.itemAvatar);
                    // The listener keeps both the bound item and the fetched profile, so a tap
                    // sends the values of this particular answer.
                    holder.itemAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, LivePlayActivity.class);
                            // Values from liveData come from the bound item, while host_name and
                            // host_avatar come from its host's fetched profile.
                            intent.putExtra("owner_id", liveData.ownerId);
                            intent.putExtra("data_resource", liveData.RTMPPullUrl);
                            intent.putExtra("room_id", liveData.roomId);
                            intent.putExtra("stream_name", liveData.streamName);
                            intent.putExtra("host_name", data.nickyName);
                            intent.putExtra("host_avatar", data.avatar.tiny);
                            mContext.startActivity(intent);
                        }
                    });
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Gives zero for a null list, so an adapter with no data shows no rows.
        return mList == null ? 0 : mList.size();
    }

    public class LiveHolder extends RecyclerView.ViewHolder {
        private TextView itemTitle;
        private ImageView itemAvatar;

        public LiveHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.live_list_item_title);
            itemAvatar = (ImageView) itemView.findViewById(R.id.live_list_item_avatar);
            // Two square items per row, with three 10dp gaps across the screen
            int width = ScreenUtil.getScreenWidth(mContext);
            // For example, a 1080px screen where 10dp is 30px gives (1080 - 90) / 2 = 495px;
            // integer division drops any odd pixel.
            int itemWidth = (width - DisplayUtil.dip2px(mContext, 10) * 3) / 2;
            LogUtils.e("LiveAdapter", String.valueOf(itemWidth));
            // Width and height are set to the same value, so the tile stays square whatever size
            // the loaded image is.
            itemAvatar.setLayoutParams(new LinearLayout.LayoutParams(itemWidth , itemWidth));
            // Runs after the view has been laid out, so the logged width and height are the
            // measured size rather than zero.
            itemAvatar.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("LiveAdapter", "width" + String.valueOf(itemAvatar.getWidth()));
                    LogUtils.e("LiveAdapter", "height" + String.valueOf(itemAvatar.getHeight()));
                }
            });
            itemView.findViewById(R.id.live_list_item_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
    }
}
