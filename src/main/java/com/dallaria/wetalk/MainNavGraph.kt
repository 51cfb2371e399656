/*
 * Builds the app's navigation host, mapping each route to its screen composable. The caller
 * supplies the controller, the start route, the permission flags, the token manager, the login
 * state, the context and the theme callback, and each destination gets only the part it uses.
 * Every screen navigates and pops through the same navController, so all of them share one back
 * stack.
 */
package com.dallaria.wetalk

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.packages.PackagesOrdersRoute
import com.dallaria.wetalk.ui.packages.PackagesPurchaseRoute
import com.dallaria.wetalk.ui.stats.PersonalStatsScreen
import com.dallaria.wetalk.ui.stats.TeamStatsScreen
import com.dallaria.wetalk.ui.theme.ThemeMode
import com.dallaria.wetalk.util.TokenManager

/**
 * startDestination must be one of the routes registered below for NavHost to build its graph.
 */
@Composable
internal fun MainNavGraph(
    navController: NavHostController,
    startDestination: String,
    isTeamManager: Boolean,
    canTeamStats: Boolean,
    canSendMessage: Boolean,
    canMessages: Boolean,
    canDailyReports: Boolean,
    canOrders: Boolean,
    canBuyPackages: Boolean,
    tokenManager: TokenManager?,
    isLoggedIn: MutableState<Boolean>,
    context: Context,
    onThemeChange: (ThemeMode) -> Unit,
    modifier: Modifier = Modifier,
) = NavHost(
    navController = navController,
    startDestination = startDestination,
    modifier = modifier,
) {
        // Until the recordings list lands, its start destination is an empty page.
        composable(Screen.Recordings.route) {}
        // The manage callback is built only for team managers, and other users get null, so
        // TeamStatsScreen then has no way to navigate to TeamCenter.
        composable(Screen.TeamStats.route) {
            TeamStatsScreen(
                onNavigateBack = { navController.popBackStack() },
                onPackagesClick = { navController.navigate("packages_purchase") },
                onNavigateToManage = if (isTeamManager) {
                    { navController.navigate(Screen.TeamCenter.route) }
                } else null
            )
        }
        composable(Screen.PersonalStats.route) {
            PersonalStatsScreen(onNavigateBack = { navController.popBackStack() })
        }
        composable(Screen.TeamCenter.route) {
            TeamCenterRoute(navController = navController)
        }
        // These three routes are literal strings rather than Screen entries, so any navigate call
        // must use exactly the same text.
        composable(route = "packages_purchase") {
            PackagesPurchaseRoute(navController = navController)
        }
        composable(route = "packages_orders") {
            PackagesOrdersRoute(navController = navController)
        }
}
