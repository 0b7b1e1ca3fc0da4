/*
 * Shows a two-column list of live rooms and lets a permitted user start a broadcast. On create it
 * stops at once unless a stored user_id exists. Then it asks the server whether the site may go
 * live, builds the list and resolves the user's mobile number to decide whether the start button
 * is shown. The list reloads on pull-to-refresh and 500 ms after every resume, and rooms owned by
 * the current user are left out. Tapping the start button creates a stream and opens
 * LiveRecordActivity with its push URL and stream name.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.KuaizhanBaseActivity;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.R;

import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveStream;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveUserDetail;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 进入直播页的activity
 */

public class LiveEnterActivity extends KuaizhanBaseActivity{
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LiveAdapter mLiveAdapter;
    private ImageView startLive;
    private String pushUrl;

    private TextView noDataView;

    private boolean authSucc = false;
    /**
     * Whether the current user may start a broadcast; seeded from the per-mobile cached flag, then
     * overwritten by the server check in checkUser, and read on every tap of the start button.
     */
    private boolean isAbleLive = false;

    /**
     * Filled by isAbleEnterLive; an empty value means not logged in, and getData compares it
     * against each room's ownerId.
     */
    private String user_id = "";
    /**
     * Copied once on create and used only by checkUser; checkSiteisLive and getPushUrl read
     * mSiteId from ApplicationProxy themselves.
     */
    private String siteId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_enter);
        siteId = ApplicationProxy.getInstance().mSiteId;
        // If no user is stored the activity finishes and none of the setup below runs. init must
        // precede getUserInfo because checkUser, reached from there, changes the visibility of
        // startLive, which init assigns.
        if(isAbleEnterLive()){
            checkSiteisLive();
            init();
            // Any exception from building or sending the profile request is printed, so onCreate
            // still completes.
            try{
                getUserInfo();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads user_id with "" as the default, so a missing key and an empty value both show the
     * login tip, finish the activity and return false.
     */
    private boolean isAbleEnterLive(){
        user_id = SharedPreferencesUtils.getString(this,"user_id","");
        if(user_id.equals("")){
            ToastUtils.showToast(LiveEnterActivity.this,R.string.live_login_tip);
            finish();
            return false;
        }
        return true;
    }

    /**
     * Only an explicit valid == false from the server closes the screen; a null result or no
     * response leaves it open. The toast and finish are posted with runOnUiThread.
     */
    private void checkSiteisLive(){
        LiveRequestApi.getInstance().checkSiteValid(ApplicationProxy.getInstance().mSiteId, new ResultCallback<ValidRoom>() {
            @Override
            protected void onSuccess(ValidRoom data) {
                if(data != null && !data.valid){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(LiveEnterActivity.this,R.string.live_permission_deny);
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void init(){
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.live_enter_swipe);
        noDataView = (TextView)findViewById(R.id.live_no_data);
        noDataView.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView)findViewById(R.id.live_list);
        mLiveAdapter = new LiveAdapter(this);
        mRecyclerView.setAdapter(mLiveAdapter);
        // Two columns laid out vertically, each item keeping its own height.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 10 is in dp; SpaceItemDecoration converts it to pixels once.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        startLive = (ImageView)findViewById(R.id.live_want_live);
        startLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads isAbleLive at tap time, so it reflects the latest of the cached and the
                // server value.
                if(!isAbleLive){
                    ToastUtils.showToast(LiveEnterActivity.this,R.string.live_user_denny);
                }else{
                    getPushUrl();
                }
            }
        });
    }

    /**
     * Asks the server to create a stream for the site; a non-null result opens LiveRecordActivity
     * with the extras "pushUrl" and "streamName", and a null result does nothing.
     */
    private void getPushUrl(){
        LiveRequestApi.getInstance().createLiveSteam(ApplicationProxy.getInstance().mSiteId, new ResultCallback<LiveStream>() {
            @Override
            protected void onSuccess(LiveStream data) {
                if(data != null){
                    pushUrl = data.pushUrl;
                    Intent intent = new Intent(LiveEnterActivity.this,LiveRecordActivity.class);
                    intent.putExtra("pushUrl",pushUrl);
                    intent.putExtra("streamName",data.streamName);
                    startActivity(intent);
                    LogUtils.e("LiveEnterActivity",data.pullUrl + "\n" + data.pushUrl);
                }
            }
        });
    }

    /**
     * 检测用户权限
     * @param mobile
     */
    private void checkUser(final String mobile){
        /**
         * 先用本地缓存的数据渲染页面，然后再去请求服务器重新检测用户权限
         */
        isAbleLive = SharedPreferencesUtils.getBoolean(this,mobile,false);
        // Renders at once from the cache (default false, so hidden) before the server answers.
        if(isAbleLive){
            startLive.setVisibility(View.VISIBLE);
        }else{
            startLive.setVisibility(View.GONE);
        }
        // A non-null reply overwrites the flag, updates the button and caches the flag under the
        // mobile number as key; a null reply keeps the cached value.
        LiveRequestApi.getInstance().checkUserValid(siteId,mobile,new ResultCallback<ValidRoom>() {
            @Override
            protected void onSuccess(ValidRoom data) {
                if(data != null){
                    isAbleLive = data.valid;
                    if(isAbleLive){
                        startLive.setVisibility(View.VISIBLE);
                    }else{
                        startLive.setVisibility(View.GONE);
                    }
                    SharedPreferencesUtils.putBoolean(LiveEnterActivity.this,mobile,isAbleLive);
                }
            }
        });
    }

    /**
     * Uses the cached "key_live_user_mobile" when present. Otherwise, if a home URL is set, it
     * fetches homeUrl + "/club/apiv1/me" with the app cookie and parses the JSON into
     * LiveUserDetail. If no home URL is set, nothing is requested.
     */
    private void getUserInfo(){
        final String usermobile = SharedPreferencesUtils.getString(this,"key_live_user_mobile",null);
        if(TextUtils.isEmpty(usermobile)){
            if(!TextUtils.isEmpty(ApplicationProxy.getInstance().mHomeUrl)){
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                OkHttpClient client = builder.build();
                Request request = new Request.Builder().addHeader("Cookie",ApplicationProxy.getInstance().mCookie)
                        .url(ApplicationProxy.getInstance().mHomeUrl + "/club/apiv1/me")
                        .build();
                Call call = client.newCall(request);
                // OkHttp delivers enqueue callbacks on a background thread, hence the
                // runOnUiThread calls for view work below.
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try{
                            String data = response.body().string();
                            Gson gson = new Gson();
                            LiveUserDetail userData = gson.fromJson(data,LiveUserDetail.class);
                            if(userData != null && userData.mobile != null && !userData.mobile.equals("")){
                                // checkUser touches views, so it has to run on the UI thread
                                final String mobile = userData.mobile;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkUser(mobile);
                                    }
                                });
                                // Caching the mobile lets later launches skip the profile request
                                // and call checkUser directly.
                                SharedPreferencesUtils.putString(LiveEnterActivity.this,"key_live_user_mobile",userData.mobile);
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(LiveEnterActivity.this,R.string.live_mobile_null);
                                    }
                                });
                            }

                        }catch (Exception e){

                        }
                    }
                });
            }
        }else{
            checkUser(usermobile);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Delayed by 500 ms; since it runs on each resume, returning from LiveRecordActivity also
        // reloads the list.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        },500);
    }

    /**
     * Hides the no-data view and shows the spinner before the request, so each load starts from a
     * clean state.
     */
    private void getData(){
        noDataView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        LiveRequestApi.getInstance().getLiveList(new ResultCallback<List<LiveData>>() {
            @Override
            protected void onSuccess(List<LiveData> data) {
                // Null, empty, or only the user's own rooms show the no-data view. Only null returns
                // early, leaving the adapter's previous items in place.
                if(data == null || data.size() == 0){
                    noDataView.setVisibility(View.VISIBLE);
                }
                if(data == null){
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Example: three rooms arrive and one has ownerId equal to user_id, so two are
                // shown. If all three are the user's, the list becomes empty, the no-data view
                // appears and the adapter receives an empty list.
                List<LiveData> ownRooms = new ArrayList<LiveData>();
                for(LiveData live:data){
                    if(live.ownerId.equals(user_id)){
                        ownRooms.add(live);
                    }
                }
                if(ownRooms.size() != 0){
                    // Removes the user's rooms from the returned list itself before it is handed
                    // to the adapter.
                    data.removeAll(ownRooms);
                    if(data.size() == 0){
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
                mLiveAdapter.setData(data);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(retrofit2.Call<List<LiveData>> call, Throwable t) {
                // On failure only the spinner stops; the old items stay and the no-data view stays
                // hidden.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Adds horizontal gaps by adapter position. Odd positions get half the space on the left and
     * the full space on the right; position 0 and other even positions get the reverse. With space
     * = 20 px, position 0 gets left 20 and right 10, and position 1 gets left 10 and right 20.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        private int space;
        public SpaceItemDecoration(int space){
            // Stored in pixels, so getItemOffsets works in pixels directly.
            this.space = DisplayUtil.dip2px(LiveEnterActivity.this,space);
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(parent.getChildPosition(view) != 0 && parent.getChildPosition(view) % 2 == 1){
                outRect.left = space / 2 ;
                outRect.right = space;
            }else{
                outRect.left = space;
                outRect.right = space/2;
            }
        }
    }
}
