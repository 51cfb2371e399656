/*
 * Adds the stored token to each request as a Bearer Authorization header, sends the request on,
 * and tells the token manager when the reply is 401.
 */
package com.dallaria.wetalk.data.api

import com.dallaria.wetalk.util.TokenManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Token拦截器
 */
class AuthInterceptor(private val tokenManager: TokenManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenManager.getTokenSync()
        
        val response = chain.proceed(
            if (token != null) {
                chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer $token")
                    .build()
            } else {
                chain.request()
            }
        )

        // The 401 reply is still passed back to the caller after the notice.
        if (response.code == 401) {
            tokenManager.notifySessionExpired()
        }

        return response
    }
}
