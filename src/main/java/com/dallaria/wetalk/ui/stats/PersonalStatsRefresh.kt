/*
 * Exposes personal-stats reloading as a plain no-argument function value.
 */
package com.dallaria.wetalk.ui.stats

/**
 * 个人统计刷新回调, 委托到 [StatsViewModel.loadPersonalStats].
 */
internal class PersonalStatsRefresh(private val viewModel: StatsViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadPersonalStats()
}
