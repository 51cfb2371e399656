/*
 * Sets up the app's single shared HTTP stack through Hilt. A TokenManager built from the
 * application context feeds both the auth and workspace interceptors on one OkHttpClient. Retrofit
 * wraps that client with Gson conversion to produce the ApiService. Every provider is a singleton,
 * so all callers share one token store, client and connection pool.
 */
package com.dallaria.wetalk.di

import com.dallaria.wetalk.util.Constants
import android.content.Context
import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.api.AuthInterceptor
import com.dallaria.wetalk.data.workspace.WorkspaceInterceptor
import com.dallaria.wetalk.util.TokenManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideTokenManager(@ApplicationContext context: Context): TokenManager {
        return TokenManager(context)
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(tokenManager: TokenManager): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        // At level NONE the interceptor stays in the chain but logs nothing.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // Interceptors run in the order they are added, so the logging interceptor sees each
        // request only after the auth and workspace interceptors have handled it. The write
        // timeout is left at OkHttp's default.
        return OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(tokenManager))
            .addInterceptor(WorkspaceInterceptor(tokenManager))
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit {
        // Endpoint paths in ApiService resolve relative to this base, which must end in a slash
        // for Retrofit to accept it.
        return Retrofit.Builder()
            .baseUrl("${Constants.serverUrl("https://api.example/wetalk")}/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService {
        // Builds an implementation from the interface's annotations.
        return retrofit.create(ApiService::class.java)
    }
}
