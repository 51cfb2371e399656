/*
 * Wraps the recording, trash, billing, transcription and summary endpoints so that each call
 * returns a Result instead of throwing. Most methods forward their arguments to ApiService and
 * turn any exception into Result.failure. summarize goes around ApiService: it posts with OkHttp
 * directly and builds the summary from a server-sent event stream. It and getAudioUrl both read
 * the bearer token synchronously from TokenManager. No state is shared between calls beyond the
 * injected api and tokenManager.
 */
package com.dallaria.wetalk.data.repository

import com.dallaria.wetalk.util.Constants
import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.BillingHistoryResponse
import com.dallaria.wetalk.data.model.GenericResponse
import com.dallaria.wetalk.data.model.RecordingDetail
import com.dallaria.wetalk.data.model.RecordingListResponse
import com.dallaria.wetalk.data.model.TrashListResponse
import com.dallaria.wetalk.util.TokenManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Singleton scope means every injection point shares one instance, and with it the same api and
 * tokenManager.
 */
@Singleton
class RecordingRepository @Inject constructor(
    private val api: ApiService,
    private val tokenManager: TokenManager
) {

    suspend fun listRecordings(
        page: Int = 1,
        size: Int = Constants.PAGE_SIZE,
        deviceNo: String = "",
        status: String = "",
        keyword: String = "",
        startTime: String = "",
        stopTime: String = "",
        voiceprint: String = "",
        intentCustomer: Int = 0
    ): Result<RecordingListResponse> {
        // Exceptions thrown by the API call, such as network or parsing errors, come back as
        // Result.failure rather than propagating; every method below except getAudioUrl follows
        // this pattern.
        return try {
            // The arguments go through positionally, so their order here must match the parameter
            // order of ApiService.listRecordings.
            val response = api.listRecordings(
                page, size, deviceNo, status, keyword, startTime, stopTime,
                voiceprint, intentCustomer
            )
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getRecording(eventId: String): Result<RecordingDetail> {
        return try {
            Result.success(api.getRecording(eventId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun listTrash(): Result<TrashListResponse> {
        return try {
            Result.success(api.listTrash())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun softDeleteRecording(eventId: String): Result<GenericResponse> {
        return try {
            Result.success(api.softDeleteRecording(eventId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun restoreRecording(eventId: String): Result<GenericResponse> {
        return try {
            Result.success(api.restoreRecording(eventId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun permanentDeleteRecording(eventId: String): Result<GenericResponse> {
        return try {
            Result.success(api.permanentDeleteRecording(eventId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun clearTrash(): Result<GenericResponse> {
        return try {
            Result.success(api.clearTrash())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getBillingHistory(page: Int = 1, size: Int = Constants.PAGE_SIZE): Result<BillingHistoryResponse> {
        return try {
            Result.success(api.getBillingHistory(page, size))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun transcribe(eventId: String): Result<GenericResponse> {
        return try {
            Result.success(api.transcribe(eventId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun summarize(eventId: String): Result<GenericResponse> {
        // execute() below blocks its thread, so the whole request and stream read are moved to the
        // IO dispatcher.
        return withContext(Dispatchers.IO) {
            // Closed in the finally below, with its connection, on every path out.
            var response: Response? = null
            try {
                // With no stored token the header becomes "Bearer " with nothing after it, and the
                // request is still sent.
                val token = tokenManager.getTokenSync() ?: ""
                val url = "${Constants.serverUrl("https://server.example/wetalk")}/api/recordings/$eventId/summarize"

                // The read timeout limits each wait between reads from the stream, so a slow
                // stream survives as long as data keeps arriving within five minutes.
                val client = OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build()
                val request = Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer $token")
                    .post(ByteArray(0).toRequestBody(null))
                    .build()

                response = client.newCall(request).execute()
                // A non-2xx status returns at once without reading the body, for example "HTTP
                // 500".
                if (!response.isSuccessful) {
                    return@withContext Result.failure(Exception("HTTP ${response.code}"))
                }

                val body = response.body ?: return@withContext Result.failure(Exception("Empty response"))
                val source = body.source()
                var summary = ""
                var errorMsg: String? = null

                // Server-sent event stream: "reply" chunks are concatenated, "error" records the message
                while (!source.exhausted()) {
                    // readUtf8Line returns null at end of stream, which also ends the loop.
                    val line = source.readUtf8Line() ?: break
                    // Only lines with the six-character "data: " prefix are parsed; blank
                    // separators and other field lines are skipped.
                    if (!line.startsWith("data: ")) continue
                    val data = line.substring(6)
                    try {
                        val json = JSONObject(data)
                        // Reply chunks "Hel" then "lo" followed by "done" produce "Hello". Unknown
                        // types are ignored, and a line whose payload is not valid JSON is skipped
                        // without ending the loop.
                        when (json.optString("type", "")) {
                            "reply" -> summary += json.optString("content", "")
                            "done" -> {}
                            "error" -> errorMsg = json.optString("content", "Unknown error")
                        }
                    } catch (e: Exception) {}
                }

                // An error event wins over any reply text collected. If several errors arrive, the
                // last one's message is kept.
                if (errorMsg != null) {
                    return@withContext Result.failure(Exception(errorMsg))
                }
                // A stream with no reply content, even one that ended with "done", counts as a
                // failure.
                if (summary.isEmpty()) {
                    return@withContext Result.failure(Exception("Empty summary"))
                }
                // The concatenated summary text is passed as the second GenericResponse
                // constructor argument.
                Result.success(GenericResponse(true, summary))
            } catch (e: Exception) {
                Result.failure(e)
            } finally {
                response?.close()
            }
        }
    }

    /**
     * Makes no network call and does not suspend: it only builds a URL with the token as a query
     * parameter, which is empty when no token is stored.
     */
    fun getAudioUrl(eventId: String): String {
        val token = tokenManager.getTokenSync() ?: ""
        return "${Constants.serverUrl("https://server.example/wetalk")}/api/audio/$eventId?token=$token"
    }
}
