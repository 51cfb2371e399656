package com.dallaria.wetalk.data.workspace

import com.dallaria.wetalk.data.model.AccountMeResponse
import com.dallaria.wetalk.data.model.MyTeamInfo

/** 账号面板数据 */
data class AccountState(
    val account: AccountMeResponse? = null,
    val teams: List<MyTeamInfo> = emptyList(),
    val loading: Boolean = false,
)
