package com.dallaria.wetalk.ui.team

import com.dallaria.wetalk.data.model.AccountMeResponse
import com.dallaria.wetalk.data.model.PackageItem
import com.dallaria.wetalk.data.model.TeamInvitationItem
import com.dallaria.wetalk.data.model.TeamInvitationRecordItem
import com.dallaria.wetalk.data.model.TeamItem
import com.dallaria.wetalk.data.model.TeamMemberItem

// ---------- UI state ----------

data class TeamUiState(
    val isLoading: Boolean = false,
    val accountMe: AccountMeResponse? = null,
    val teams: List<TeamItem> = emptyList(),
    val invitations: List<TeamInvitationItem> = emptyList(),
    val packages: List<PackageItem> = emptyList(),

    // 团队详情
    val isDetailLoading: Boolean = false,
    val currentTeam: TeamItem? = null,
    val role: String = "member",
    val members: List<TeamMemberItem> = emptyList(),
    val invitationRecords: List<TeamInvitationRecordItem> = emptyList(),

    // 支付套餐
    val isPaying: Boolean = false,
    val qrCodeUrl: String? = null,
    val errorMessage: String? = null,
    val payStatus: String? = null
)
