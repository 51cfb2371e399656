/*
 * Wraps the account calls of ApiService (login, the current user, profile edits, avatar, logout)
 * so that each returns a Result rather than throwing. A successful password login saves the token
 * and user info itself, since LoginViewModel only reads the result; logout clears them whatever
 * the server answers.
 */
package com.dallaria.wetalk.data.repository

import android.content.Context
import android.net.Uri
import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.AvatarUploadResponse
import com.dallaria.wetalk.data.model.GenericResponse
import com.dallaria.wetalk.data.model.LoginRequest
import com.dallaria.wetalk.data.model.LoginResponse
import com.dallaria.wetalk.data.model.UserInfo
import com.dallaria.wetalk.util.TokenManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class UserRepository @Inject constructor(
    private val api: ApiService,
    private val tokenManager: TokenManager,
    @ApplicationContext private val context: Context
) {
    suspend fun login(username: String, password: String): Result<LoginResponse> =
        try {
            val resp = api.login(LoginRequest(username, password))
            val token = resp.token
            if (resp.success && !token.isNullOrEmpty()) {
                tokenManager.saveToken(token)
                tokenManager.saveUserInfo(
                    UserInfo(username = username, role = resp.role ?: -1, displayName = resp.displayName ?: username)
                )
            }
            Result.success(resp)
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getMe(): Result<UserInfo> =
        try { Result.success(api.getMe()) } catch (e: Exception) { Result.failure(e) }

    /** Only the given fields are sent; teamId names the workspace the change is written into. */
    suspend fun updateProfile(
        displayName: String?, password: String?, storeName: String?, teamId: Int
    ): Result<GenericResponse> =
        try {
            val body = mutableMapOf<String, Any>("team_id" to teamId)
            displayName?.let { body["display_name"] = it }
            password?.let { body["password"] = it }
            storeName?.let { body["store_name"] = it }
            Result.success(api.updateMe(body))
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun uploadAvatar(uri: Uri): Result<AvatarUploadResponse> =
        try {
            val resolver = context.contentResolver
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: error("无法读取图片")
            val body = bytes.toRequestBody((resolver.getType(uri) ?: "image/jpeg").toMediaTypeOrNull())
            Result.success(api.uploadAvatar(MultipartBody.Part.createFormData("file", "avatar.jpg", body)))
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun logout(): Result<GenericResponse> {
        val result = try { Result.success(api.logout()) } catch (e: Exception) { Result.failure(e) }
        tokenManager.clearToken()
        return result
    }
}
