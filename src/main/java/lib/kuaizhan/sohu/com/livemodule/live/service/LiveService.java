/*
 * Retrofit interface for the live module's HTTP calls: creating a cloud stream and acknowledging
 * it, checking whether a site or phone user has a pending broadcast, listing streams, and
 * creating, listing, joining and leaving chat rooms. Each method returns an unexecuted Call, so
 * the caller chooses whether to run it with execute or enqueue. Form-encoded POSTs send their
 * arguments as @Field body fields, and GETs send them as @Query parameters.
 */
package lib.kuaizhan.sohu.com.livemodule.live.service;

import java.util.List;

import lib.kuaizhan.sohu.com.livemodule.live.data.model.AckResponse;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ChatRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveStream;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LiveService {
    /**
     * 创建云直播流
     *
     * @param siteId 站点ID
     * @return 返回一个 {@link LiveStream}
     */
    @FormUrlEncoded
    @POST("/live/store/stream/create")
    Call<LiveStream> createSteam(@Field("siteId") String siteId);

    /**
     * 创建云直播成功后的回调
     *
     * @param siteId     站点ID
     * @param streamName 创建成功后，云平台返回的流名称
     * @param status     创建云直播完成后的回调状态
     * @return 返回一个 {@link AckResponse}
     */
    @FormUrlEncoded
    @POST("/live/store/stream/ack")
    Call<AckResponse> sendAck(@Field("siteId") String siteId, @Field("streamName") String streamName,
                              @Field("status") String status);

    /**
     * 验证当前站点是否有未开播的视频
     *
     * @param siteId 站点ID
     * @return 返回一个 {@link ValidRoom}
     */
    @GET("/live/store/zhibo/validSite")
    Call<ValidRoom> checkSiteLive(@Query("siteId") String siteId);

    /**
     * 验证当前登录用户是否有未开播的视频
     *
     * @param siteId   当前用户所属的站点ID
     * @param phone    当前用户的手机号
     * @return 返回一个 {@link ValidRoom}
     */
    @GET("/live/store/zhibo/validPhone")
    Call<ValidRoom> checkUserLive(@Query("siteId") String siteId, @Query("phone") String phone);


    /// ----------- Live List ------------
    @GET("live/store/stream/list")
    Call<List<LiveData>> getLiveList(@Query("siteId") String siteId);

    /// ---------------------- Chat Room API ------------------------------


    /**
     * 创建聊天室
     * ownerId 创建者id
     */
    @FormUrlEncoded
    @POST("/live/store/chat/room/create")
    Call<ChatRoomModel> createChatRoom(@Field("siteId") String siteId, @Field("ownerId") String ownerId,
                                       @Field("streamName") String streamName);


    /**
     * The response body is decoded as a JSON array of strings, one per room member.
     */
    @GET("/live/store/chat/room/members")
    Call<List<String>> getMemberList(@Query("roomId") String roomId, @Query("siteId") String siteId);


    /**
     * A Void body means nothing is deserialized, so callers learn only success or failure from the
     * Response.
     */
    @FormUrlEncoded
    @POST("/live/store/chat/room/join")
    Call<Void> onUserJoin(@Field("siteId") String siteId, @Field("roomId") String roomId,
                          @Field("memberId") String memberId);

    /**
     * Takes the same three fields as onUserJoin and posts them to the leave endpoint.
     */
    @FormUrlEncoded
    @POST("/live/store/chat/room/leave")
    Call<Void> onUserLeave(@Field("siteId") String siteId, @Field("roomId") String roomId,
                           @Field("memberId") String memberId);
}
