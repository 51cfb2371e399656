/*
 * Models the data scope as either the personal space or one team, whose role defaults to member.
 * teamRoleLabel gives a role's Chinese label.
 */
package com.dallaria.wetalk.data.workspace

/**
 * 工作空间：统一「个人 / 团队」数据视角。
 * Personal = 个人空间，Team = 某团队(team_id)。
 */
sealed interface Workspace {
    data object Personal : Workspace
    data class Team(val teamId: Long, val teamName: String, val role: String = "member") : Workspace
}

/** 团队角色中文标签 */
fun teamRoleLabel(role: String): String = when (role) {
    "owner" -> "团队长"
    "leader" -> "管理员"
    else -> "成员"
}
