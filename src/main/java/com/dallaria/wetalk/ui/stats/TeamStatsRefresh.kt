/*
 * Exposes team-stats reloading as a plain function; non-owner/leader workspaces make it a no-op.
 */
package com.dallaria.wetalk.ui.stats

/**
 * 团队统计刷新回调, 委托到 [StatsViewModel.loadTeamStats].
 */
internal class TeamStatsRefresh(private val viewModel: StatsViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadTeamStats()
}
