/*
 * Wraps device-related calls on ApiService in Kotlin Result values, so callers get either the
 * decoded response or the caught exception rather than a throw. Each suspend method forwards its
 * parameters to the api, sometimes after building a request map or a multipart text part first.
 * One injected instance is shared, and it holds no state besides the api reference, so the methods
 * can be called in any order. Only getPersonalStats inspects the response envelope before
 * reporting success.
 */
package com.dallaria.wetalk.data.repository

import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.TeamItem
import com.dallaria.wetalk.data.model.DeviceInfo
import com.dallaria.wetalk.data.model.DeviceNoPreviewResponse
import com.dallaria.wetalk.data.model.GpsHistoryItem
import com.dallaria.wetalk.data.model.StoreQuota
import com.dallaria.wetalk.data.model.UsageStats
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class DeviceRepository @Inject constructor(
    private val api: ApiService
) {
    suspend fun listDevices(scopeTeamId: Int? = null): Result<List<DeviceInfo>> {
        // Any Exception thrown by the api call, such as a network or parsing error, is returned as
        // Result.failure instead of propagating; every method below follows the same pattern.
        return try { Result.success(api.listDevices(scopeTeamId)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun previewDeviceNo(teamId: Int): Result<DeviceNoPreviewResponse> {
        return try { Result.success(api.previewDeviceNo(teamId)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun createDevice(
        teamId: Int,
        isVirtual: Int,
        deviceNo: String = "",
        previewToken: String = "",
        color: String = ""
    ): Result<Map<String, Any?>> {
        return try {
            // Only non-blank optional fields and a positive team id are sent
            val body = buildMap<String, Any> {
                // is_virtual is always included, unlike the optional fields below.
                put("is_virtual", isVirtual)
                if (deviceNo.isNotBlank()) put("device_no", deviceNo)
                if (previewToken.isNotBlank()) put("preview_token", previewToken)
                if (color.isNotBlank()) put("color", color)
                // For example, teamId = 0 with blank strings yields a body holding only
                // is_virtual.
                if (teamId > 0) put("team_id", teamId)
            }
            Result.success(api.createDevice(body))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun updateDevice(
        devId: Int,
        isVirtual: Int?,
        color: String? = null
    ): Result<Map<String, Any?>> {
        return try {
            val body = mutableMapOf<String, Any>()
            // Null arguments are left out of the body, so a call with both null sends an empty
            // map.
            isVirtual?.let { body["is_virtual"] = it }
            color?.let { body["color"] = it }
            Result.success(api.updateDevice(devId, body))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun deleteDevice(devId: Int): Result<Map<String, Any?>> {
        return try { Result.success(api.deleteDevice(devId)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun uploadAudio(
        file: MultipartBody.Part,
        deviceNo: String
    ): Result<Map<String, Any?>> {
        return try {
            // The device number travels as its own text/plain multipart part next to the audio
            // file part.
            val deviceNoBody = deviceNo.toRequestBody("text/plain".toMediaType())
            Result.success(api.uploadAudio(file, deviceNoBody))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getGpsHistory(deviceNo: String, date: String = ""): Result<List<GpsHistoryItem>> {
        return try {
            val resp = api.getGpsHistory(deviceNo, date)
            // Only the response's data list is returned, and the envelope's other fields are
            // dropped.
            Result.success(resp.data)
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getUsageStats(): Result<UsageStats> {
        return try { Result.success(api.getUsageStats()) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getStoreQuota(scope: String? = null): Result<StoreQuota> {
        return try { Result.success(api.getStoreQuota(scope)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getPersonalStats(): Result<UsageStats> {
        return try {
            val resp = api.getPersonalStats()
            // A response with success true but null data is still treated as a failure.
            if (resp.success && resp.data != null) {
                Result.success(resp.data)
            } else {
                // An empty server message is replaced by a fixed fallback text.
                Result.failure(Exception(resp.message.ifEmpty { "获取个人统计失败" }))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    /** The user's teams (GET api/teams). */
    suspend fun listTeams(): Result<List<TeamItem>> =
        try { Result.success(api.listTeams().teams) } catch (e: Exception) { Result.failure(e) }
}
