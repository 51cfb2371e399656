/*
 * Wraps the order calls of ApiService so that each suspend function returns a Result rather than
 * throwing: a response becomes Result.success, and any Exception from the call becomes
 * Result.failure. The class holds no state besides the injected api. Being a singleton, it is one
 * shared instance, and no call depends on another having run first.
 */
package com.dallaria.wetalk.data.repository

import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.CheckDuplicateResponse
import com.dallaria.wetalk.data.model.CreateOrderResponse
import com.dallaria.wetalk.data.model.GenericResponse
import com.dallaria.wetalk.data.model.OrderListResponse
import com.dallaria.wetalk.data.model.PayOrderResponse
import com.dallaria.wetalk.data.model.PayStatusResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OrderRepository @Inject constructor(private val api: ApiService) {
    suspend fun createOrder(body: Map<String, Any>): Result<CreateOrderResponse> =
        try { Result.success(api.createOrder(body)) } catch (e: Exception) { Result.failure(e) }

    /**
     * A bare call asks for page 1 with 15 items, and the empty-string filters are passed on
     * unchanged.
     */
    suspend fun listOrders(
        page: Int = 1, size: Int = 15, status: String = "",
        startDate: String = "", endDate: String = "", orderType: String = ""
    ): Result<OrderListResponse> =
        try {
            Result.success(api.listOrders(page, size, status, startDate, endDate, orderType))
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun checkDuplicateOrder(packageId: Int): Result<CheckDuplicateResponse> =
        try { Result.success(api.checkDuplicateOrder(packageId)) } catch (e: Exception) { Result.failure(e) }

    suspend fun payOrder(orderId: Int, clientType: String = "native"): Result<PayOrderResponse> =
        try {
            // clientType is sent as the only entry of the request body, under the key client_type.
            Result.success(api.payOrder(orderId, mapOf("client_type" to clientType)))
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getPayStatus(orderId: Int): Result<PayStatusResponse> =
        try { Result.success(api.getPayStatus(orderId)) } catch (e: Exception) { Result.failure(e) }

    suspend fun cancelOrder(orderId: Int): Result<GenericResponse> =
        try { Result.success(api.cancelOrder(orderId)) } catch (e: Exception) { Result.failure(e) }
}
