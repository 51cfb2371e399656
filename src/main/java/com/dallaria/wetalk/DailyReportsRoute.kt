/*
 * Binds the daily-report screen to navigation: its back arrow pops one entry.
 */
package com.dallaria.wetalk

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.dallaria.wetalk.ui.dailyreport.DailyReportsScreen

@Composable
internal fun DailyReportsRoute(navController: NavHostController) {
    DailyReportsScreen(onBack = { navController.popBackStack() })
}
