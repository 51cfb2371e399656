/*
 * Wraps the daily-report endpoints: the list, one report's detail and the per-date check go
 * through ApiService and come back as Result values; generation goes around ApiService, like
 * RecordingRepository.summarize: a streamed POST with the Bearer token whose server-sent events
 * are handed on one JSON string at a time as a Flow, for the view model to show as a log.
 */
package com.dallaria.wetalk.data.repository

import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.DailyReportCheckResponse
import com.dallaria.wetalk.data.model.DailyReportDetail
import com.dallaria.wetalk.data.model.DailyReportListResponse
import com.dallaria.wetalk.util.Constants
import com.dallaria.wetalk.util.TokenManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

@Singleton
class DailyReportRepository @Inject constructor(
    private val api: ApiService,
    private val tokenManager: TokenManager
) {
    suspend fun getDailyReports(startDate: String, endDate: String): Result<DailyReportListResponse> {
        // Network and parsing errors come back as Result.failure, as in the other repositories.
        return try { Result.success(api.getDailyReports(startDate, endDate)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getDailyReportDetail(reportId: Int): Result<DailyReportDetail> {
        return try { Result.success(api.getDailyReportDetail(reportId)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun checkDailyReport(date: String): Result<DailyReportCheckResponse> {
        return try { Result.success(api.checkDailyReport(date)) }
        catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Emits the payload of each "data: " line as it arrives. A failed request throws from collect,
     * which the view model turns into its error. The request bypasses Retrofit, so the active
     * team's id is added here as WorkspaceInterceptor adds it to the other calls.
     */
    fun generateDailyReport(date: String): Flow<String> = flow {
        val token = tokenManager.getTokenSync() ?: ""
        val teamId = tokenManager.getActiveTeamIdSync()
        val url = "${Constants.serverUrl("https://server.example/wetalk")}/api/daily-report/generate" +
            (teamId?.let { "?team_id=$it" } ?: "")
        // Writing every employee's report takes a while, so each wait for the next event may be long.
        val client = OkHttpClient.Builder()
            .readTimeout(5, TimeUnit.MINUTES)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $token")
            .post(JSONObject().put("date", date).toString().toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Exception("HTTP ${response.code}")
            val source = response.body?.source() ?: throw Exception("Empty response")
            while (!source.exhausted()) {
                val line = source.readUtf8Line() ?: break
                if (line.startsWith("data: ")) emit(line.substring(6))
            }
        }
    }.flowOn(Dispatchers.IO)
}
