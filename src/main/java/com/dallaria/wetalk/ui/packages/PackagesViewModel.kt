/*
 * Keeps the package-purchase and order screens in one StateFlow and updates it from repository
 * calls. Each public action launches in viewModelScope, raises a loading flag, then copies the
 * result into PackagesUiState. Buying starts in createOrder, which checks for a duplicate order
 * before createOrderInternal builds a request for the current workspace; a duplicate can be
 * replaced through cancelAndCreateNew. Paying goes through payOrder, which fetches app parameters
 * and hands them to WechatHelper. onPayResult then takes the returned code, resets the pay fields
 * and reloads the first page of orders.
 */
package com.dallaria.wetalk.ui.packages

import android.app.Activity
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.repository.OrderRepository
import com.dallaria.wetalk.data.repository.PackageRepository
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.data.workspace.WorkspaceManager
import com.dallaria.wetalk.wechat.WechatHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class PackagesViewModel @Inject constructor(
    private val packageRepository: PackageRepository,
    private val orderRepository: OrderRepository,
    private val workspaceManager: WorkspaceManager
) : ViewModel() {

    companion object {
        private const val TAG = "PackagesVM"
    }

    /**
     * This is the single source for all UI fields. Every update reads the current value, copies it
     * and writes it back, so fields not named in copy keep their earlier content. Updates made
     * inside launched coroutines read _state.value when the call finishes, not when it was
     * launched.
     */
    private val _state = MutableStateFlow(PackagesUiState())
    val state: StateFlow<PackagesUiState> = _state

    /**
     * Clears any earlier error before the request. On success it keeps only the packages whose
     * status equals 1. On failure the existing packages list is left as it was.
     */
    fun loadPackages() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            packageRepository.listPackages()
                .onSuccess { list ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        packages = list.filter { it.status == 1 }
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = e.message ?: "加载失败"
                    )
                }
        }
    }

    /**
     * Page 1 replaces the list and later pages append to it. For example, with 20 orders loaded,
     * loadOrders(2) returning 20 more gives 40 orders, and ordersPage takes the page number from
     * the response rather than from the argument.
     */
    fun loadOrders(page: Int = 1) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoadingOrders = true)
            // The when covers both Workspace cases, Personal and Team, and maps each to the string
            // passed as orderType.
            val wsType = when (workspaceManager.currentWorkspace) {
                is Workspace.Personal -> "personal"
                is Workspace.Team -> "team"
            }
            // The filters are read from state when the coroutine runs. This is why setOrderFilter
            // writes them before it calls this method.
            val status = _state.value.filterStatus
            val start = _state.value.filterStartDate
            val end = _state.value.filterEndDate
            orderRepository.listOrders(
                page,
                status = status,
                startDate = start,
                endDate = end,
                orderType = wsType
            )
                .onSuccess { response ->
                    val list = if (page == 1) response.items else _state.value.orders + response.items
                    _state.value = _state.value.copy(
                        isLoadingOrders = false,
                        orders = list,
                        ordersTotal = response.total,
                        ordersPage = response.page
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        isLoadingOrders = false,
                        error = e.message ?: "加载失败"
                    )
                }
        }
    }

    /**
     * Stores the filters first and then reloads from page 1, so pages appended under an older
     * filter are replaced.
     */
    fun setOrderFilter(status: String, startDate: String, endDate: String) {
        _state.value = _state.value.copy(
            filterStatus = status,
            filterStartDate = startDate,
            filterEndDate = endDate
        )
        loadOrders(1)
    }

    /**
     * Resets duplicateOrder and error at the start. A failed duplicate check does not block the
     * purchase: the failure is logged and the order is created directly.
     */
    fun createOrder(packageId: Int) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isCreatingOrder = true, duplicateOrder = null, error = null)

            // 先检查重复订单
            orderRepository.checkDuplicateOrder(packageId)
                .onSuccess { check ->
                    if (check.exists && check.order != null) {
                        // 有重复，弹提示
                        _state.value = _state.value.copy(
                            isCreatingOrder = false,
                            duplicateOrder = check.order
                        )
                    } else {
                        // 无重复，创建订单
                        createOrderInternal(packageId)
                    }
                }
                .onFailure { e ->
                    Log.w(TAG, "checkDuplicateOrder failed: ${e.message}, creating order directly")
                    createOrderInternal(packageId)
                }
        }
    }

    /**
     * Runs inside the coroutine started by createOrder. isCreatingOrder stays true until one of
     * the branches below sets it back to false.
     */
    private suspend fun createOrderInternal(packageId: Int) {
        val data = when (val ws = workspaceManager.currentWorkspace) {
            is Workspace.Team -> {
                // Only the roles "owner" and "leader" may order for a team. Any other role ends
                // here with an error, and no request is sent.
                if (ws.role == "owner" || ws.role == "leader") {
                    mapOf(
                        "order_type" to "team",
                        "package_id" to packageId,
                        "team_id" to ws.teamId
                    )
                } else {
                    _state.value = _state.value.copy(
                        isCreatingOrder = false,
                        error = "仅团队长/管理员可为团队购买时长包"
                    )
                    return
                }
            }
            is Workspace.Personal -> {
                // Personal orders send only the type and package id, with no team_id.
                mapOf("order_type" to "personal", "package_id" to packageId)
            }
        }

        orderRepository.createOrder(data)
            .onSuccess { response ->
                if (response.success && response.order != null) {
                    // Success needs both the success flag and a non-null order. A true flag with a
                    // null order takes the error branch, which uses the default message when
                    // response.message is empty.
                    _state.value = _state.value.copy(
                        isCreatingOrder = false,
                        createdOrder = response.order
                    )
                } else {
                    _state.value = _state.value.copy(
                        isCreatingOrder = false,
                        error = response.message.ifEmpty { "创建订单失败" }
                    )
                }
            }
            .onFailure { e ->
                _state.value = _state.value.copy(
                    isCreatingOrder = false,
                    error = e.message ?: "网络错误"
                )
            }
    }

    /**
     * Only hides the prompt. The duplicate order itself is not cancelled.
     */
    fun dismissDuplicate() {
        _state.value = _state.value.copy(duplicateOrder = null)
    }

    /**
     * Returns at once if no duplicate is recorded. After the cancel succeeds, createOrder starts a
     * new coroutine and runs the duplicate check again instead of calling createOrderInternal
     * directly. If the cancel fails, the prompt closes, the error is set and no new order is
     * attempted.
     */
    fun cancelAndCreateNew(packageId: Int) {
        val dup = _state.value.duplicateOrder ?: return
        viewModelScope.launch {
            orderRepository.cancelOrder(dup.id)
                .onSuccess {
                    _state.value = _state.value.copy(duplicateOrder = null)
                    createOrder(packageId)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        duplicateOrder = null,
                        error = "取消已有订单失败: ${e.message ?: "网络错误"}"
                    )
                }
        }
    }

    fun showPayHint() {
        _state.value = _state.value.copy(showPayDisabledHint = true)
    }

    fun dismissPayHint() {
        _state.value = _state.value.copy(showPayDisabledHint = false)
    }

    /**
     * payingOrderId is recorded before the request so that onPayResult knows which order the
     * result belongs to. When an activity is given, the activity-based send is used.
     */
    fun payOrder(orderId: Int, activity: Activity? = null) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isPaying = true, payingOrderId = orderId, error = null)
            orderRepository.payOrder(orderId, "app")
                .onSuccess { response ->
                    if (response.success && response.appParams != null) {
                        // 弹出微信支付
                        _state.value = _state.value.copy(
                            isPaying = false,
                            payParams = response.appParams,
                            payLaunched = true
                        )
                        // isPaying is already false at this point. If the launch returns false,
                        // payParams and payingOrderId are cleared along with payLaunched.
                        val ok = if (activity != null) {
                            WechatHelper.sendPayRequestWithActivity(activity, response.appParams)
                        } else {
                            WechatHelper.sendPayRequest(response.appParams)
                        }
                        if (!ok) {
                            _state.value = _state.value.copy(
                                payingOrderId = null,
                                payParams = null,
                                payLaunched = false,
                                error = "拉起微信支付失败，请确认已安装微信"
                            )
                        }
                    } else {
                        _state.value = _state.value.copy(
                            isPaying = false,
                            payingOrderId = null,
                            error = response.message.ifEmpty { "创建支付失败" }
                        )
                    }
                }
                .onFailure { e ->
                    Log.e(TAG, "payOrder failed", e)
                    _state.value = _state.value.copy(
                        isPaying = false,
                        payingOrderId = null,
                        error = "支付请求失败: ${e.message}"
                    )
                }
        }
    }

    /**
     * A code of 0 counts as paid. Any other code clears the pay fields, and -2 in particular sets
     * error to null so that no message is shown.
     */
    fun onPayResult(errCode: Int) {
        val orderId = _state.value.payingOrderId
        if (errCode == 0) {
            // 支付成功
            _state.value = _state.value.copy(
                payResultStatus = "paid",
                payParams = null,
                payLaunched = false
            )
            // The status query runs in its own coroutine. Only a "paid" status writes to state;
            // other statuses and failures are ignored.
            orderId?.let {
                viewModelScope.launch {
                    // 查询最终状态
                    orderRepository.getPayStatus(it)
                        .onSuccess { ps ->
                            if (ps.status == "paid") {
                                _state.value = _state.value.copy(payResultStatus = "paid")
                            }
                        }
                }
            }
            // 刷新列表
            clearPayState()
            loadOrders(1)
        } else {
            _state.value = _state.value.copy(
                payingOrderId = null,
                payParams = null,
                payLaunched = false,
                error = if (errCode == -2) null else "支付失败 (code=$errCode)"
            )
        }
    }

    /**
     * Returns every purchase and payment field to its idle value, including the duplicate prompt
     * and the pay-disabled hint. The order list, filters and error are left unchanged.
     */
    fun clearPayState() {
        _state.value = _state.value.copy(
            createdOrder = null,
            payCodeUrl = null,
            payResultStatus = null,
            payingOrderId = null,
            payParams = null,
            payLaunched = false,
            duplicateOrder = null,
            showPayDisabledHint = false
        )
    }

    /**
     * A successful cancel reloads page 1 so the list shows the new status. A failure only sets
     * error.
     */
    fun cancelOrder(orderId: Int) {
        viewModelScope.launch {
            orderRepository.cancelOrder(orderId)
                .onSuccess {
                    // 刷新列表
                    loadOrders(1)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(error = e.message ?: "取消失败")
                }
        }
    }
}
