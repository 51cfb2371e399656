/*
 * Fetches the package list through ApiService, returning Result.success with the items or
 * Result.failure holding any Exception the call throws.
 */
package com.dallaria.wetalk.data.repository

import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.PackageItem
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PackageRepository @Inject constructor(private val api: ApiService) {
    suspend fun listPackages(): Result<List<PackageItem>> =
        try { Result.success(api.listPackages()) } catch (e: Exception) { Result.failure(e) }
}
