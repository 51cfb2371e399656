/*
 * Wraps the inbox endpoints (list, read marks, unread count) so that each call returns a Result
 * instead of throwing, in the pattern of the other repositories. Sending and the sent history are
 * called by SendMessageViewModel on ApiService directly, so they are not repeated here.
 */
package com.dallaria.wetalk.data.repository

import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.GenericResponse
import com.dallaria.wetalk.data.model.MessageListResponse
import com.dallaria.wetalk.data.model.UnreadCountResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MessageRepository @Inject constructor(
    private val api: ApiService
) {
    suspend fun getMessages(page: Int = 1, size: Int = 50): Result<MessageListResponse> {
        // Network and parsing errors come back as Result.failure; every method below does the same.
        return try { Result.success(api.getMessages(page, size)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun markAsRead(messageId: Int): Result<GenericResponse> {
        return try { Result.success(api.markMessageAsRead(messageId)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun markAllAsRead(): Result<GenericResponse> {
        return try { Result.success(api.markAllAsRead()) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getUnreadCount(): Result<UnreadCountResponse> {
        return try { Result.success(api.getUnreadCount()) }
        catch (e: Exception) { Result.failure(e) }
    }
}
