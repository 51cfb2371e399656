/*
 * Declares the Retrofit contract for the app's backend: every method is a suspend call whose
 * annotations give the HTTP verb and a path relative to the base URL, and Retrofit builds the
 * implementation from this interface at runtime. Methods with a typed return get the converted
 * body back, so a non-2xx status surfaces as a thrown exception. The three streaming audio
 * endpoints instead return Response<ResponseBody>, so callers check the status and read the bytes
 * themselves. Some flows need calls in sequence: a QR login or bind started here is then polled by
 * its state string, a soft-deleted recording stays in the trash until restored or permanently
 * removed, and an order is created, paid and then polled. Nothing is cached here; each method is
 * one independent request.
 */
package com.dallaria.wetalk.data.api

import com.dallaria.wetalk.data.model.AccountMeResponse
import com.dallaria.wetalk.data.model.AppVersionResponse
import com.dallaria.wetalk.data.model.AvatarUploadResponse
import com.dallaria.wetalk.data.model.BillingHistoryResponse
import com.dallaria.wetalk.data.model.BindWechatResponse
import com.dallaria.wetalk.data.model.CheckDuplicateResponse
import com.dallaria.wetalk.data.model.CreateOrderResponse
import com.dallaria.wetalk.data.model.DailyReportCheckResponse
import com.dallaria.wetalk.data.model.DailyReportDetail
import com.dallaria.wetalk.data.model.DailyReportListResponse
import com.dallaria.wetalk.data.model.DeviceInfo
import com.dallaria.wetalk.data.model.DeviceNoPreviewResponse
import com.dallaria.wetalk.data.model.ExtractVoiceprintResponse
import com.dallaria.wetalk.data.model.GenericResponse
import com.dallaria.wetalk.data.model.GpsHistoryResponse
import com.dallaria.wetalk.data.model.LoginRequest
import com.dallaria.wetalk.data.model.LoginResponse
import com.dallaria.wetalk.data.model.MessageListResponse
import com.dallaria.wetalk.data.model.OrderListResponse
import com.dallaria.wetalk.data.model.PackageItem
import com.dallaria.wetalk.data.model.PayOrderResponse
import com.dallaria.wetalk.data.model.PayStatusResponse
import com.dallaria.wetalk.data.model.PersonalStatsResponse
import com.dallaria.wetalk.data.model.RecordingDetail
import com.dallaria.wetalk.data.model.RecordingListResponse
import com.dallaria.wetalk.data.model.RegisterResponse
import com.dallaria.wetalk.data.model.SdkLoginResponse
import com.dallaria.wetalk.data.model.SdkPreviewResponse
import com.dallaria.wetalk.data.model.SdkWechatBindResponse
import com.dallaria.wetalk.data.model.SendMessageResponse
import com.dallaria.wetalk.data.model.SentMessageListResponse
import com.dallaria.wetalk.data.model.SmsLoginResponse
import com.dallaria.wetalk.data.model.SmsResponse
import com.dallaria.wetalk.data.model.StoreQuota
import com.dallaria.wetalk.data.model.TeamApplicationsResponse
import com.dallaria.wetalk.data.model.TeamDetailResponse
import com.dallaria.wetalk.data.model.TeamInvitationRecordsResponse
import com.dallaria.wetalk.data.model.TeamInvitationsResponse
import com.dallaria.wetalk.data.model.TeamListResponse
import com.dallaria.wetalk.data.model.TeamMembersResponse
import com.dallaria.wetalk.data.model.TeamSearchResponse
import com.dallaria.wetalk.data.model.TrashListResponse
import com.dallaria.wetalk.data.model.UnreadCountResponse
import com.dallaria.wetalk.data.model.UsageStats
import com.dallaria.wetalk.data.model.UserInfo
import com.dallaria.wetalk.data.model.VoiceprintListResponse
import com.dallaria.wetalk.data.model.WechatInfoResponse
import com.dallaria.wetalk.data.model.WechatQrBindResponse
import com.dallaria.wetalk.data.model.WechatQrBindStatusResponse
import com.dallaria.wetalk.data.model.WechatQrLoginResponse
import com.dallaria.wetalk.data.model.WechatQrStatusResponse
import com.dallaria.wetalk.util.Constants

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's own path; Retrofit
 * refuses a base URL that does not end in a slash.
 */
interface ApiService {

    // ── Auth ────────────────────────────────────────────────────────────────
    @POST("api/app/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    /**
     * Map<String, String> bodies need no wildcard suppression because String is final, so Kotlin
     * already emits Map<String, String> in the JVM signature that Retrofit inspects.
     */
    @POST("api/app/sms/login")
    suspend fun smsLogin(@Body body: Map<String, String>): SmsLoginResponse

    @POST("api/auth/register")
    suspend fun register(@Body body: Map<String, String>): RegisterResponse

    @POST("api/sms/send")
    suspend fun sendSmsCode(@Body body: Map<String, String>): SmsResponse

    /**
     * Sends no body; the call carries only whatever headers the underlying client adds.
     */
    @POST("api/logout")
    suspend fun logout(): GenericResponse

    @GET("api/app/version")
    suspend fun getAppVersion(): AppVersionResponse

    // ── Profile ─────────────────────────────────────────────────────────────
    @GET("api/me")
    suspend fun getMe(): UserInfo

    @PUT("api/me")
    suspend fun updateMe(@Body body: Map<String, @JvmSuppressWildcards Any>): GenericResponse

    @Multipart
    @POST("api/me/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): AvatarUploadResponse

    // ── WeChat ──────────────────────────────────────────────────────────────
    @GET("api/wechat/info")
    suspend fun getWechatInfo(): WechatInfoResponse

    @POST("api/wechat/bind")
    suspend fun bindWechat(@Body body: Map<String, String>): BindWechatResponse

    @POST("api/wechat/unbind")
    suspend fun unbindWechat(): GenericResponse

    /**
     * Starts a QR login attempt; getWechatQrStatus is then polled with the state string that
     * belongs to that attempt.
     */
    @GET("api/wechat/qr/login")
    suspend fun getWechatQrState(): WechatQrLoginResponse

    /**
     * The state is sent as ?state=… and Retrofit URL-encodes it, so callers pass the raw value.
     */
    @GET("api/wechat/qr/status")
    suspend fun getWechatQrStatus(@Query("state") state: String): WechatQrStatusResponse

    /**
     * Bind counterpart of the QR login, paired with getWechatQrBindStatus in the same
     * start-then-poll order.
     */
    @GET("api/wechat/qr/bind")
    suspend fun getWechatQrBind(): WechatQrBindResponse

    @GET("api/wechat/qr/bind-status")
    suspend fun getWechatQrBindStatus(@Query("state") state: String): WechatQrBindStatusResponse

    @POST("api/wechat/sdk/login")
    suspend fun sdkLogin(@Body body: Map<String, String>): SdkLoginResponse

    /**
     * Shares SdkLoginResponse with sdkLogin, so callers can handle both outcomes with one parsing
     * path.
     */
    @POST("api/wechat/sdk/login-bind")
    suspend fun sdkLoginBind(@Body body: Map<String, String>): SdkLoginResponse

    @POST("api/wechat/sdk/preview")
    suspend fun sdkPreview(@Body body: Map<String, String>): SdkPreviewResponse

    @POST("api/wechat/sdk/bind")
    suspend fun sdkBindWechat(@Body body: Map<String, String>): SdkWechatBindResponse

    // ── Account ─────────────────────────────────────────────────────────────
    @GET("api/account/me")
    suspend fun getAccountMe(): AccountMeResponse

    @GET("api/account/invitations")
    suspend fun getAccountInvitations(): TeamInvitationsResponse

    // ── Recordings ──────────────────────────────────────────────────────────
    @GET("api/recordings")
    suspend fun listRecordings(
            @Query("page") page: Int = 1,
            @Query("size") size: Int = Constants.PAGE_SIZE,
            @Query("device_no") deviceNo: String = "",
            @Query("status") status: String = "",
            @Query("keyword") keyword: String = "",
            @Query("start_time") startTime: String = "",
            @Query("stop_time") stopTime: String = "",
            @Query("voiceprint") voiceprint: String = "",
            @Query("intent_customer") intentCustomer: Int = 0
    ): RecordingListResponse

    /**
     * eventId is URL-encoded as a path segment, so a slash inside an id becomes %2F rather than
     * splitting the path.
     */
    @GET("api/recordings/{event_id}")
    suspend fun getRecording(@Path("event_id") eventId: String): RecordingDetail

    /**
     * DELETE on the bare recording moves it to the trash. From there listTrash shows it,
     * restoreRecording brings it back, and permanentDeleteRecording or clearTrash removes it for
     * good.
     */
    @DELETE("api/recordings/{event_id}")
    suspend fun softDeleteRecording(@Path("event_id") eventId: String): GenericResponse

    @GET("api/recordings/trash")
    suspend fun listTrash(): TrashListResponse

    @POST("api/recordings/{event_id}/restore")
    suspend fun restoreRecording(@Path("event_id") eventId: String): GenericResponse

    @DELETE("api/recordings/{event_id}/permanent")
    suspend fun permanentDeleteRecording(@Path("event_id") eventId: String): GenericResponse

    /**
     * Empties the whole trash in one request, with no per-recording id.
     */
    @DELETE("api/recordings/trash/clear")
    suspend fun clearTrash(): GenericResponse

    /**
     * Returns an untyped map, so callers read each key themselves and must handle keys that are
     * missing or null.
     */
    @GET("api/search")
    suspend fun search(
            @Query("keyword") keyword: String = "",
            @Query("device_no") deviceNo: String = "",
            @Query("start_time") startTime: String = "",
            @Query("stop_time") stopTime: String = ""
    ): Map<String, Any?>

    /**
     * The device number travels as its own multipart field named device_no. It is a RequestBody so
     * that it is written as a raw part beside the file rather than through the JSON converter.
     */
    @Multipart
    @POST("api/upload")
    suspend fun uploadAudio(
            @Part file: MultipartBody.Part,
            @Part("device_no") deviceNo: RequestBody
    ): Map<String, Any?>

    @GET("api/audio/{event_id}")
    @Streaming
    suspend fun getAudio(@Path("event_id") eventId: String): Response<ResponseBody>

    /**
     * enable_voiceprint is an integer flag; with the default, the request is sent with
     * enable_voiceprint=0.
     */
    @POST("api/recordings/{event_id}/volc-transcribe")
    suspend fun transcribe(
            @Path("event_id") eventId: String,
            @Query("enable_voiceprint") enableVoiceprint: Int = 0
    ): GenericResponse

    @POST("api/recordings/{event_id}/summarize")
    suspend fun summarize(@Path("event_id") eventId: String): GenericResponse

    /**
     * Combines a path id with a free-form JSON body; the same wildcard suppression as updateMe
     * applies to the map's values.
     */
    @POST("api/recordings/{event_id}/extract-voiceprint")
    suspend fun extractVoiceprint(@Path("event_id") eventId: String, @Body body: Map<String, @JvmSuppressWildcards Any>): ExtractVoiceprintResponse

    /**
     * With only eventId and speakerId given, the query becomes
     * speaker_id=…&clicked_seg_idx=0&min_duration=15.0&max_duration=25.0, because Doubles are
     * written with Kotlin's toString. The body is streamed like getAudio.
     */
    @GET("api/recordings/{event_id}/preview-voiceprint-audio")
    @Streaming
    suspend fun previewVoiceprintAudio(
        @Path("event_id") eventId: String,
        @Query("speaker_id") speakerId: String,
        @Query("clicked_seg_idx") clickedSegIdx: Int = 0,
        @Query("min_duration") minDuration: Double = 15.0,
        @Query("max_duration") maxDuration: Double = 25.0
    ): Response<ResponseBody>

    // ── Voiceprints ─────────────────────────────────────────────────────────
    @GET("api/voiceprints")
    suspend fun listVoiceprints(@Query("role_type") roleType: String? = null): VoiceprintListResponse

    @POST("api/voiceprints")
    suspend fun createVoiceprint(@Body body: Map<String, @JvmSuppressWildcards Any>): GenericResponse

    @PUT("api/voiceprints/{role_id}")
    suspend fun updateVoiceprint(
            @Path("role_id") roleId: Int,
            @Body body: Map<String, @JvmSuppressWildcards Any>
    ): GenericResponse

    @DELETE("api/voiceprints/{role_id}")
    suspend fun deleteVoiceprint(@Path("role_id") roleId: Int): GenericResponse

    /**
     * Annotation order does not matter to Retrofit; the role id fills the path and the single file
     * part is sent as the multipart body.
     */
    @POST("api/voiceprints/{role_id}/audio")
    @Multipart
    suspend fun uploadVoiceprintAudio(
            @Path("role_id") roleId: Int,
            @Part file: MultipartBody.Part
    ): GenericResponse

    /**
     * The audio is streamed, so the caller owns and must close the body.
     */
    @GET("api/voiceprints/{role_id}/audio")
    @Streaming
    suspend fun getVoiceprintAudio(@Path("role_id") roleId: Int): Response<ResponseBody>

    // ── Teams ───────────────────────────────────────────────────────────────
    @GET("api/teams")
    suspend fun listTeams(): TeamListResponse

    /**
     * Searches teams by phone number passed as a query value.
     */
    @GET("api/teams/search")
    suspend fun searchTeams(@Query("phone") phone: String): TeamSearchResponse

    @POST("api/teams")
    suspend fun createTeam(@Body body: Map<String, String>): GenericResponse

    @GET("api/teams/{team_id}")
    suspend fun getTeam(@Path("team_id") teamId: Int): TeamDetailResponse

    @PUT("api/teams/{team_id}")
    suspend fun updateTeam(
            @Path("team_id") teamId: Int,
            @Body body: Map<String, @JvmSuppressWildcards Any>
    ): GenericResponse

    @GET("api/teams/{team_id}/members")
    suspend fun getTeamMembers(@Path("team_id") teamId: Int): TeamMembersResponse

    /**
     * Invitations are created under a team id, but accepting or rejecting one uses the
     * invitation's own id, as the next endpoints show.
     */
    @POST("api/teams/{team_id}/invitations")
    suspend fun inviteMember(
            @Path("team_id") teamId: Int,
            @Body body: Map<String, String>
    ): GenericResponse

    @GET("api/teams/{team_id}/invitations")
    suspend fun getTeamInvitations(@Path("team_id") teamId: Int): TeamInvitationRecordsResponse

    /**
     * Identified only by invitation id; the team is not part of this path.
     */
    @POST("api/invitations/{invitation_id}/accept")
    suspend fun acceptInvitation(@Path("invitation_id") invitationId: Int): GenericResponse

    @POST("api/invitations/{invitation_id}/reject")
    suspend fun rejectInvitation(@Path("invitation_id") invitationId: Int): GenericResponse

    @POST("api/teams/{team_id}/leave")
    suspend fun leaveTeam(@Path("team_id") teamId: Int): GenericResponse

    /**
     * Both ids fill path segments in order, giving api/teams/3/members/17 for teamId 3 and userId
     * 17.
     */
    @DELETE("api/teams/{team_id}/members/{user_id}")
    suspend fun removeMember(
            @Path("team_id") teamId: Int,
            @Path("user_id") userId: Int
    ): GenericResponse

    /**
     * The new role goes in a string-to-string body, while the team and member are chosen by the
     * path.
     */
    @PUT("api/teams/{team_id}/members/{user_id}/role")
    suspend fun setMemberRole(
            @Path("team_id") teamId: Int,
            @Path("user_id") userId: Int,
            @Body body: Map<String, String>
    ): GenericResponse

    /**
     * Applications are listed per team but approved or rejected by application id alone.
     */
    @GET("api/teams/{team_id}/applications")
    suspend fun getTeamApplications(@Path("team_id") teamId: Int): TeamApplicationsResponse

    @POST("api/applications/{app_id}/approve")
    suspend fun approveApplication(@Path("app_id") appId: Int): GenericResponse

    @POST("api/applications/{app_id}/reject")
    suspend fun rejectApplication(@Path("app_id") appId: Int): GenericResponse

    /**
     * Submits a join request; it then appears in getTeamApplications for that team until someone
     * approves or rejects it.
     */
    @POST("api/teams/{team_id}/applications")
    suspend fun applyTeam(
            @Path("team_id") teamId: Int,
            @Body body: Map<String, String>
    ): GenericResponse

    // ── Employees ───────────────────────────────────────────────────────────
    @GET("api/employees")
    suspend fun listEmployees(): List<Map<String, Any?>>

    /**
     * Employee and store lists come back as lists of untyped maps, so field names and value types
     * are left to the caller.
     */
    @POST("api/employees")
    suspend fun createEmployee(@Body body: Map<String, @JvmSuppressWildcards Any>): GenericResponse

    @PUT("api/employees/{id}")
    suspend fun updateEmployee(
            @Path("id") id: Int,
            @Body body: Map<String, @JvmSuppressWildcards Any>
    ): GenericResponse

    @DELETE("api/employees/{id}")
    suspend fun deleteEmployee(@Path("id") id: Int): GenericResponse

    // ── Stores ───────────────────────────────────────────────────────────────
    @GET("api/stores")
    suspend fun listStores(): List<Map<String, Any?>>

    @PUT("api/stores/{id}")
    suspend fun updateStore(
            @Path("id") id: Int,
            @Body body: Map<String, @JvmSuppressWildcards Any>
    ): GenericResponse

    // ── Devices ──────────────────────────────────────────────────────────────
    @GET("api/devices/manage")
    suspend fun listDevices(@Query("team_id") teamId: Int? = null): List<DeviceInfo>

    /**
     * teamId is a non-null Int here, so team_id is always sent. listDevices takes Int? with a null
     * default and drops the parameter when no team is given.
     */
    @GET("api/devices/manage/preview-no")
    suspend fun previewDeviceNo(@Query("team_id") teamId: Int): DeviceNoPreviewResponse

    /**
     * Create, update and delete for devices all return untyped maps rather than GenericResponse,
     * so callers inspect the map keys for the outcome.
     */
    @POST("api/devices/manage")
    suspend fun createDevice(@Body body: Map<String, @JvmSuppressWildcards Any>): Map<String, Any?>

    @PUT("api/devices/manage/{dev_id}")
    suspend fun updateDevice(
            @Path("dev_id") devId: Int,
            @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Map<String, Any?>

    @DELETE("api/devices/manage/{dev_id}")
    suspend fun deleteDevice(@Path("dev_id") devId: Int): Map<String, Any?>

    // ── Messages ─────────────────────────────────────────────────────────────
    @GET("api/messages")
    suspend fun getMessages(
            @Query("page") page: Int = 1,
            @Query("size") size: Int = 50
    ): MessageListResponse

    /**
     * Marks one message read by id; markAllAsRead does the same for all messages without an id.
     */
    @PUT("api/messages/{message_id}/read")
    suspend fun markMessageAsRead(@Path("message_id") messageId: Int): GenericResponse

    @PUT("api/messages/read_all")
    suspend fun markAllAsRead(): GenericResponse

    @GET("api/messages/unread_count")
    suspend fun getUnreadCount(): UnreadCountResponse

    /**
     * Same paging pattern as getMessages, with page 1 and size 50. The three string filters
     * default to empty and are still sent as empty query values.
     */
    @GET("api/messages/sent")
    suspend fun getSentMessages(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 50,
        @Query("message_type") messageType: String = "",
        @Query("date_from") dateFrom: String = "",
        @Query("date_to") dateTo: String = ""
    ): SentMessageListResponse

    /**
     * A single JSON body carries the whole send request; its keys and value types are whatever the
     * caller puts in the map.
     */
    @POST("api/messages/send")
    suspend fun sendMessages(@Body body: Map<String, @JvmSuppressWildcards Any>): SendMessageResponse

    // ── Daily Report ───────────────────────────────────────────────────────
    @GET("api/daily-report/list")
    suspend fun getDailyReports(
        @Query("start_date") startDate: String = "",
        @Query("end_date") endDate: String = ""
    ): DailyReportListResponse

    /**
     * The report id comes from entries returned by getDailyReports, and is placed in the path.
     */
    @GET("api/daily-report/detail/{report_id}")
    suspend fun getDailyReportDetail(@Path("report_id") reportId: Int): DailyReportDetail

    /**
     * The date is required, with no default, so every call names the day to check.
     */
    @GET("api/daily-report/check")
    suspend fun checkDailyReport(@Query("date") date: String): DailyReportCheckResponse

    // ── Stats ───────────────────────────────────────────────────────────────
    @GET("api/stats/usage")
    suspend fun getUsageStats(): UsageStats

    @GET("api/stats/personal")
    suspend fun getPersonalStats(): PersonalStatsResponse

    // ── GPS ──────────────────────────────────────────────────────────────────
    @GET("api/gps/history/{device_no}")
    suspend fun getGpsHistory(
            @Path("device_no") deviceNo: String,
            @Query("date") date: String = ""
    ): GpsHistoryResponse

    // ── Store Quota ──────────────────────────────────────────────────────────
    @GET("api/my-quota")
    suspend fun getStoreQuota(@Query("scope") scope: String? = null): StoreQuota

    // ── Billing ──────────────────────────────────────────────────────────────
    @GET("api/billing/history")
    suspend fun getBillingHistory(
            @Query("page") page: Int = 1,
            @Query("size") size: Int = Constants.PAGE_SIZE
    ): BillingHistoryResponse

    // ── Packages ──────────────────────────────────────────────────────────────
    @GET("api/packages")
    suspend fun listPackages(): List<PackageItem>

    /**
     * Creates an order from a free-form body. checkDuplicateOrder can be called first with the
     * package id to look for an existing order.
     */
    @POST("api/orders")
    suspend fun createOrder(@Body body: Map<String, @JvmSuppressWildcards Any>): CreateOrderResponse

    /**
     * Defaults to 15 orders per page, unlike the 20 and 50 used elsewhere. Empty filter strings
     * are still sent as empty values.
     */
    @GET("api/orders")
    suspend fun listOrders(
            @Query("page") page: Int = 1,
            @Query("size") size: Int = 15,
            @Query("status") status: String = "",
            @Query("start_date") startDate: String = "",
            @Query("end_date") endDate: String = "",
            @Query("order_type") orderType: String = ""
    ): OrderListResponse

    /**
     * Pays an existing order; getPayStatus is then polled with the same order id to learn the
     * result.
     */
    @POST("api/orders/{order_id}/pay")
    suspend fun payOrder(
            @Path("order_id") orderId: Int,
            @Body body: Map<String, @JvmSuppressWildcards Any>
    ): PayOrderResponse

    @GET("api/orders/{order_id}/pay-status")
    suspend fun getPayStatus(@Path("order_id") orderId: Int): PayStatusResponse

    /**
     * Cancels by order id alone, with no request body.
     */
    @POST("api/orders/{order_id}/cancel")
    suspend fun cancelOrder(@Path("order_id") orderId: Int): GenericResponse

    /**
     * package_id is a required Int, so it is always sent.
     */
    @GET("api/orders/check-duplicate")
    suspend fun checkDuplicateOrder(@Query("package_id") packageId: Int): CheckDuplicateResponse
}
