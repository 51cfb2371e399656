/*
 * Drives the team screen by loading the account, its teams, pending invitations and packages,
 * managing team membership, and running a QR-code package purchase. Every action runs in
 * viewModelScope and writes a copied TeamUiState into one StateFlow. Errors and confirmations go
 * out as one-shot TeamMessage events, except payment errors, which are stored in the state's
 * errorMessage. The purchase runs createOrder, then payOrder with "native", then a cancellable
 * loop that polls the pay status. That loop lives in payJob until it reaches a final status or
 * clearPayState stops it.
 */
package com.dallaria.wetalk.ui.team

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.repository.OrderRepository
import com.dallaria.wetalk.data.repository.PackageRepository
import com.dallaria.wetalk.util.toReadableMessage

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow

@HiltViewModel
class TeamViewModel @Inject constructor(
    private val api: ApiService,
    private val orderRepository: OrderRepository,
    private val packageRepository: PackageRepository,
) : ViewModel() {

    /**
     * This is the single source of UI state. Every update copies the current value, so fields that
     * a step does not name keep whatever an earlier step set.
     */
    private val _state = MutableStateFlow(TeamUiState())
    val state: StateFlow<TeamUiState> = _state

    /** 一次性提示消息（成功/失败均走这里）。 */
    private val _messages = Channel<TeamMessage>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each message to only one collector, and a message sent before anyone
     * collects waits in the buffer.
     */
    val messages: Flow<TeamMessage> = _messages.receiveAsFlow()

    private fun showMessage(text: String?, isSuccess: Boolean = false) {
        // Null or blank text is dropped. trySend never suspends, and its result is ignored.
        if (!text.isNullOrBlank()) _messages.trySend(TeamMessage(text, isSuccess))
    }

    /**
     * Holds only the pay-status polling coroutine. pollPayStatus replaces it and clearPayState
     * cancels it.
     */
    private var payJob: Job? = null

    init {
        // The first load starts as soon as the ViewModel is constructed.
        refresh()
    }

    /** 加载账号信息、团队列表、邀请列表与套餐。 */
    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            try {
                // The four loads run one after another. If any call throws, none of the results
                // are applied, and the catch only clears isLoading.
                val me = api.getAccountMe()
                val teams = api.listTeams()
                val invitations = api.getAccountInvitations()
                // A failed package Result becomes an empty list here instead of throwing, so it
                // alone does not abort the refresh.
                val packages = packageRepository.listPackages().getOrNull().orEmpty()
                // A response whose success is false becomes null or an empty list rather than
                // keeping the old value. Only packages with status 1 are kept.
                _state.value = _state.value.copy(
                    isLoading = false,
                    accountMe = me.takeIf { it.success },
                    teams = teams.takeIf { it.success }?.teams.orEmpty(),
                    invitations = invitations.takeIf { it.success }?.invitations.orEmpty(),
                    packages = packages.filter { it.status == 1 },
                )
            } catch (e: Exception) {
                // On an exception, the previously loaded teams, invitations and packages stay on
                // screen.
                _state.value = _state.value.copy(isLoading = false)
                showMessage(e.toReadableMessage("加载失败，请稍后重试"))
            }
        }
    }

    /** 创建团队；联系电话取当前账号手机号，本地没有时重新获取账号信息。 */
    fun createTeam(name: String) {
        if (name.isBlank()) {
            showMessage("请输入团队名称")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            try {
                // A cached phone such as " 138… " is trimmed. Only when the cached phone is
                // missing or empty is the account fetched again.
                val phone = _state.value.accountMe?.phone?.trim().orEmpty()
                    .ifEmpty { api.getAccountMe().takeIf { it.success }?.phone?.trim().orEmpty() }
                if (phone.isBlank()) {
                    _state.value = _state.value.copy(isLoading = false)
                    showMessage("未获取到当前账号手机号，请稍后重试")
                    return@launch
                }
                val r = api.createTeam(mapOf("name" to name, "contact_phone" to phone))
                _state.value = _state.value.copy(isLoading = false)
                if (r.success) {
                    // A successful create with a blank message shows nothing.
                    r.message.takeIf { it.isNotBlank() }?.let { showMessage(it, isSuccess = true) }
                } else {
                    showMessage(r.message.ifEmpty { "创建团队失败" })
                }
                // This runs whether or not the create succeeded. refresh launches its own
                // coroutine and sets isLoading again.
                refresh()
            } catch (e: Exception) {
                _state.value = _state.value.copy(isLoading = false)
                showMessage(e.toReadableMessage())
            }
        }
    }

    fun acceptInvitation(invId: Int) {
        viewModelScope.launch {
            try {
                // The response body is not inspected. Only an exception produces a message, and
                // otherwise the lists are reloaded.
                api.acceptInvitation(invId)
                refresh()
            } catch (e: Exception) {
                showMessage(e.toReadableMessage())
            }
        }
    }

    fun rejectInvitation(invId: Int) {
        viewModelScope.launch {
            try {
                api.rejectInvitation(invId)
                refresh()
            } catch (e: Exception) {
                showMessage(e.toReadableMessage())
            }
        }
    }

    /** 打开团队详情（获取团队信息 + 成员列表）。 */
    fun openTeamDetail(teamId: Int) {
        viewModelScope.launch {
            // isDetailLoading is separate from isLoading, so the detail view and the list view
            // show their own spinners.
            _state.value = _state.value.copy(isDetailLoading = true)
            try {
                val detail = api.getTeam(teamId)
                val members = api.getTeamMembers(teamId)
                _state.value = _state.value.copy(
                    isDetailLoading = false,
                    currentTeam = detail.takeIf { it.success }?.team,
                    role = detail.role,
                    members = members.takeIf { it.success }?.members.orEmpty(),
                    invitationRecords = emptyList(),
                )
                // Failures in this call are swallowed inside it, so they never reach the catch
                // below.
                refreshInvitationRecords(teamId)
            } catch (e: Exception) {
                _state.value = _state.value.copy(isDetailLoading = false)
                showMessage(e.toReadableMessage("加载失败，请稍后重试"))
            }
        }
    }

    fun closeTeamDetail() {
        // Resets the detail fields to their defaults, with role falling back to "member".
        _state.value = _state.value.copy(
            currentTeam = null,
            role = "member",
            members = emptyList(),
            invitationRecords = emptyList(),
        )
    }

    fun setRole(teamId: Int, userId: Int, role: String) {
        viewModelScope.launch {
            try {
                val r = api.setMemberRole(teamId, userId, mapOf("role" to role))
                if (r.success) showMessage("已更新", isSuccess = true) else showMessage(r.message.ifEmpty { "设置失败，请稍后重试" })
                // The detail is reloaded after both success and failure, so the member list and
                // roles always match the server.
                openTeamDetail(teamId)
            } catch (e: Exception) {
                showMessage(e.toReadableMessage())
            }
        }
    }

    fun removeMember(teamId: Int, userId: Int) {
        viewModelScope.launch {
            try {
                val r = api.removeMember(teamId, userId)
                if (r.success) showMessage("已移除", isSuccess = true) else showMessage(r.message.ifEmpty { "移除失败，请稍后重试" })
                openTeamDetail(teamId)
            } catch (e: Exception) {
                showMessage(e.toReadableMessage())
            }
        }
    }

    fun leaveTeam(teamId: Int) {
        viewModelScope.launch {
            try {
                val r = api.leaveTeam(teamId)
                if (r.success) {
                    showMessage("已退出团队", isSuccess = true)
                    // The detail is closed before the lists reload, so the screen leaves the team
                    // the user just left.
                    closeTeamDetail()
                    refresh()
                } else {
                    showMessage(r.message.ifEmpty { "退出团队失败，请稍后重试" })
                }
            } catch (e: Exception) {
                showMessage(e.toReadableMessage())
            }
        }
    }

    fun inviteMember(teamId: Int, phone: String) {
        val target = phone.trim()
        if (target.isBlank()) {
            showMessage("请输入要邀请的手机号")
            return
        }
        // Requires exactly 11 digits starting with 1. A 10-digit or 12-digit number, or one with a
        // "+86" prefix, is rejected before any request is made.
        if (!Regex("^1\\d{10}$").matches(target)) {
            showMessage("手机号格式不正确，请输入 11 位手机号")
            return
        }
        viewModelScope.launch {
            try {
                val r = api.inviteMember(teamId, mapOf("phone" to target))
                if (!r.success) {
                    showMessage(r.message.ifEmpty { "邀请失败，请确认手机号是否正确" })
                    return@launch
                }
                showMessage(r.message.ifEmpty { "邀请已发送" }, isSuccess = true)
                // Only a successful invite refreshes the records list.
                refreshInvitationRecords(teamId)
            } catch (e: Exception) {
                showMessage(e.toReadableMessage("邀请失败，请确认手机号是否正确"))
            }
        }
    }

    private suspend fun refreshInvitationRecords(teamId: Int) {
        try {
            val records = api.getTeamInvitations(teamId)
            if (records.success) {
                // Only a successful response replaces the records. Otherwise the existing list is
                // kept.
                _state.value = _state.value.copy(invitationRecords = records.invitations)
            }
        } catch (_: Exception) {
            // 失败时保留现有邀请记录。
        }
    }

    /* ---------------- Payment ---------------- */

    /** 购买指定套餐并拉起 Native 扫码支付（order_type 由调用方传入，team 时附带 team_id）。 */
    fun buyPackage(orderType: String, teamId: Int, packageId: Int) {
        viewModelScope.launch {
            // Clears any earlier payment error when a new purchase starts.
            _state.value = _state.value.copy(isPaying = true, errorMessage = null)
            val payload = mutableMapOf<String, Any>(
                "package_id" to packageId,
                "order_type" to orderType,
            )
            // team_id is sent only when orderType is "team". For other types, the teamId argument
            // is ignored.
            if (orderType == "team") payload["team_id"] = teamId
            val orderResult = orderRepository.createOrder(payload)
            // A failed Result stops the flow, and the error goes into state.errorMessage rather
            // than into the message channel.
            orderResult.exceptionOrNull()?.let {
                _state.value = _state.value.copy(
                    isPaying = false,
                    errorMessage = it.toReadableMessage("下单失败，请稍后重试"),
                )
                return@launch
            }
            val created = orderResult.getOrThrow()
            val order = created.order
            // A server-side failure, or a success without an order, is also shown through
            // errorMessage.
            if (!created.success || order == null) {
                _state.value = _state.value.copy(
                    isPaying = false,
                    errorMessage = created.message.ifEmpty { "创建订单失败" },
                )
                return@launch
            }
            startNativePay(order.id)
        }
    }

    /**
     * Runs inside buyPackage's coroutine and asks for a "native" payment, which returns a code to
     * be shown as a QR image.
     */
    private suspend fun startNativePay(orderId: Int) {
        val payResult = orderRepository.payOrder(orderId, "native")
        payResult.exceptionOrNull()?.let {
            _state.value = _state.value.copy(
                isPaying = false,
                errorMessage = it.toReadableMessage("发起支付失败，请稍后重试"),
            )
            return
        }
        val resp = payResult.getOrThrow()
        if (!resp.success) {
            _state.value = _state.value.copy(isPaying = false, errorMessage = resp.message.ifEmpty { "发起支付失败" })
            return
        }
        // qrcode is preferred. If it is empty, codeUrl is used, and a null or blank result counts
        // as a failure.
        val code = resp.qrcode.ifEmpty { resp.codeUrl }
        if (code.isNullOrBlank()) {
            _state.value = _state.value.copy(isPaying = false, errorMessage = "支付二维码生成失败")
            return
        }
        // isPaying turns off once the QR code is ready. The wait for payment is tracked by
        // polling, not by isPaying.
        _state.value = _state.value.copy(isPaying = false, qrCodeUrl = code)
        pollPayStatus(orderId)
    }

    /** 每 3s 轮询一次支付状态，直到支付完成、订单失效或轮询被取消。 */
    private fun pollPayStatus(orderId: Int) {
        // Cancelling the old job first means only one poll loop runs, even if a second purchase
        // starts.
        payJob?.cancel()
        payJob = viewModelScope.launch {
            while (true) {
                // The delay comes first, so the first status check happens 3 s after the QR code
                // is shown.
                delay(3_000)
                val r = orderRepository.getPayStatus(orderId)
                // A failed status request is skipped, and the loop simply tries again on the next
                // tick.
                r.exceptionOrNull() ?: run {
                    val status = r.getOrThrow().status
                    when (status) {
                        "paid" -> {
                            // The loop cancels its own job. The state update below still runs, and
                            // the loop stops at the next delay. refresh starts a separate
                            // coroutine, so this cancel does not stop it.
                            payJob?.cancel()
                            _state.value = _state.value.copy(qrCodeUrl = null, payStatus = "paid")
                            refresh()
                        }
                        "expired", "refunded" -> {
                            payJob?.cancel()
                            // Any status other than paid, expired or refunded leaves the QR code
                            // on screen and keeps the polling going.
                            _state.value = _state.value.copy(qrCodeUrl = null, errorMessage = "订单已失效")
                        }
                    }
                }
            }
        }
    }

    /** 取消支付轮询并清空支付相关状态。 */
    fun clearPayState() {
        // Stopping the poll before clearing qrCodeUrl ensures a late "paid" result cannot set
        // payStatus again.
        payJob?.cancel()
        _state.value = _state.value.copy(qrCodeUrl = null, errorMessage = null, payStatus = null)
    }
}
