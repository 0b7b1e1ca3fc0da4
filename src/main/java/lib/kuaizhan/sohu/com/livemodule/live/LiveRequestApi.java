/*
 * Wraps the live-streaming HTTP endpoints behind a lazily created singleton: the constructor takes
 * the LiveService from LiveApi, and each method builds a Retrofit Call and enqueues it, so each
 * method returns at once and its result reaches the given ResultCallback asynchronously. Only the
 * live list takes its site id from ApplicationProxy; the other methods take it as an argument.
 * User extra info is fetched through SiteApi rather than LiveService.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AckResponse;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ChatRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveStream;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;
import lib.kuaizhan.sohu.com.livemodule.live.service.LiveService;
import lib.kuaizhan.sohu.com.livemodule.live.service.api.LiveApi;

import retrofit2.Call;

public class LiveRequestApi {

    /**
     * Built on the first getInstance call; every caller then shares the one instance and its
     * LiveService.
     */
    private static LiveRequestApi instance = null;
    private LiveService liveService = null;

    private LiveRequestApi(){
        liveService = LiveApi.getInstance().getLiveService();
    }

    /**
     * The second null check inside the lock keeps two threads that pass the first check together
     * from both building an instance.
     */
    public static LiveRequestApi getInstance(){
        if (instance == null){
            synchronized (LiveRequestApi.class){
                if (instance == null) {
                    instance = new LiveRequestApi();
                }
            }
        }
        return instance;
    }

    public void getLiveList(ResultCallback<List<LiveData>> callback) {
        Call<List<LiveData>> call = liveService.getLiveList(ApplicationProxy.getInstance().mSiteId);
        call.enqueue(callback);
    }

    public void getUserExtraInfo(String userId, ResultCallback<UserOtherInfo> callback){
        SiteApi.getInstance().getUserExtraInfo(userId).enqueue(callback);
    }

    public void checkUserValid(String siteId, String phone, ResultCallback<ValidRoom> callback) {
        Call<ValidRoom> call = liveService.checkUserLive(siteId, phone);
        call.enqueue(callback);
    }

    public void checkSiteValid(String siteId, ResultCallback<ValidRoom> callback) {
        Call<ValidRoom> call = liveService.checkSiteLive(siteId);
        call.enqueue(callback);
    }

    /**
     * 创建直播流
     * @param siteId
     * @param callback
     */
    public void createLiveSteam(String siteId, ResultCallback<LiveStream> callback){
        Call<LiveStream> call = liveService.createSteam(siteId);
        call.enqueue(callback);
    }

    /**
     * 向服务器发送直播状态
     */
    public void sendAckToServer(String siteId, String streamName, String status, ResultCallback<AckResponse> callback){
        // The status is a string code picked by the caller; LiveRecordActivity sends its normal
        // code every minute while streaming and its stop code when the host leaves.
        Call<AckResponse> call = liveService.sendAck(siteId,streamName,status);
        call.enqueue(callback);
    }

    public void createChatRoom(String siteId, String ownerId, String streamName, ResultCallback<ChatRoomModel> callback){
        Call<ChatRoomModel> call = liveService.createChatRoom(siteId,ownerId,streamName);
        call.enqueue(callback);
    }

    public void getChatRoomMember(String roomId,String siteId,ResultCallback<List<String>> callback){
        Call<List<String>> call = liveService.getMemberList(roomId,siteId);
        call.enqueue(callback);
    }

    public void userJoin(String siteId,String roomId,String memberId,ResultCallback<Void> callback){
        // With a Void result type Retrofit maps no response body to a model; the request matters
        // only for its effect on the server.
        Call<Void> call = liveService.onUserJoin(siteId,roomId,memberId);
        call.enqueue(callback);
    }

    public void userLeave(String siteId,String roomId,String memberId,ResultCallback<Void> callback){
        Call<Void> call = liveService.onUserLeave(siteId,roomId,memberId);
        call.enqueue(callback);
    }
}
