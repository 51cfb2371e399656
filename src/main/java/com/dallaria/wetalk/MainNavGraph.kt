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
        composable(Screen.Recordings.route) {
            RecordingsRoute(canMessages = canMessages, navController = navController)
        }
        // eventId is declared as a string argument, and its name must match the placeholder in the
        // RecordingDetail route pattern for Navigation to parse it from the route.
        composable(
            route = Screen.RecordingDetail.route,
            arguments = listOf(navArgument("eventId") { type = NavType.StringType }),
        ) {
            RecordingDetailRoute(navController = navController)
        }
        composable(Screen.Devices.route) {
            DevicesRoute(navController = navController)
        }
        composable(Screen.Voiceprints.route) {
            VoiceprintsRoute(navController = navController)
        }
        // The GPS map takes deviceNo from its route and is the only destination here that is
        // handed tokenManager.
        composable(
            route = Screen.GpsMap.route,
            arguments = listOf(navArgument("deviceNo") { type = NavType.StringType }),
        ) {
            GpsMapRoute(
                tokenManager = tokenManager,
                navController = navController,
            )
        }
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
        // Profile gets every permission flag and the isLoggedIn holder itself rather than its
        // value, so it reads, and can write, the same state the caller observes.
        composable(Screen.Profile.route) {
            ProfileRoute(
                onThemeChange = onThemeChange,
                canMessages = canMessages,
                canBuyPackages = canBuyPackages,
                canOrders = canOrders,
                canDailyReports = canDailyReports,
                canTeamStats = canTeamStats,
                context = context,
                navController = navController,
                isLoggedIn = isLoggedIn,
            )
        }
        composable(Screen.TeamCenter.route) {
            TeamCenterRoute(navController = navController)
        }
        composable(Screen.Trash.route) {
            TrashRoute(navController = navController)
        }
        composable(Screen.Billing.route) {
            BillingRoute(navController = navController)
        }
        // ProfileSettings shares the onThemeChange callback with Profile, so both change the theme
        // through the caller.
        composable(Screen.ProfileSettings.route) {
            ProfileSettingsRoute(
                onThemeChange = onThemeChange,
                navController = navController,
            )
        }
        composable(Screen.Messages.route) {
            MessagesRoute(canSend = canSendMessage, navController = navController)
        }
        composable(
            route = Screen.VirtualDeviceRecord.route,
            arguments = listOf(navArgument("deviceNo") { type = NavType.StringType }),
        ) {
            VirtualDeviceRecordRoute(navController = navController)
        }
        composable(Screen.DailyReports.route) {
            DailyReportsRoute(navController = navController)
        }
        // These three routes are literal strings rather than Screen entries, so any navigate call
        // must use exactly the same text.
        composable(route = "packages_purchase") {
            PackagesPurchaseRoute(navController = navController)
        }
        composable(route = "packages_orders") {
            PackagesOrdersRoute(navController = navController)
        }
        // SendMessage receives isTeamManager, while canSendMessage goes only to Messages as
        // canSend.
        composable(route = "send_message") {
            SendMessageRoute(
                isTeamManager = isTeamManager,
                navController = navController,
            )
        }
}
