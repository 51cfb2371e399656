/*
 * Models the data scope as either the personal space or one team, whose role defaults to member.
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
