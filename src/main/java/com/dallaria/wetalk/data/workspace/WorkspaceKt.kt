package com.dallaria.wetalk.data.workspace

/** 团队角色中文标签 */
fun teamRoleLabel(role: String): String = when (role) {
    "owner" -> "团队长"
    "leader" -> "管理员"
    else -> "成员"
}
