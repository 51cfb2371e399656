/*
 * Renders the profile destination by giving ProfileScreen one callback per action, each either
 * navigating through the shared NavHostController or built by an *Action class. Five actions
 * are gated by boolean flags fixed at construction, so which of them get a callback never changes
 * for an instance. The remaining actions always get one. Logout is built from the context, the
 * controller and the shared isLoggedIn state together. ProfileRoute binds this class to the
 * profile destination of MainNavGraph.
 */
package com.dallaria.wetalk

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.profile.ProfileScreen
import com.dallaria.wetalk.ui.theme.ThemeMode

class ProfileComposable(
    private val onThemeChange: (ThemeMode) -> Unit,
    private val canMessages: Boolean,
    private val canBuyPackages: Boolean,
    private val canOrders: Boolean,
    private val canDailyReports: Boolean,
    private val canTeamStats: Boolean,
    private val context: Context,
    private val navController: NavHostController,
    private val isLoggedIn: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A gated action gets null rather than a no-op when its flag is false. For example,
        // canOrders = false gives onViewOrders = null, while onViewPersonalStats always gets a
        // lambda. Two routes are literal strings; the rest come from Screen.
        ProfileScreen(
            onLogout = LogoutAction(context, navController, isLoggedIn),
            onThemeChange = onThemeChange,
            onMessages = if (canMessages) { { navController.navigate(Screen.Messages.route) } } else null,
            onBuyPackages = if (canBuyPackages) { { navController.navigate("packages_purchase") } } else null,
            onViewOrders = if (canOrders) { { navController.navigate("packages_orders") } } else null,
            onViewDailyReports = if (canDailyReports) { { navController.navigate(Screen.DailyReports.route) } } else null,
            onViewTeamStats = if (canTeamStats) { { navController.navigate(Screen.TeamStats.route) } } else null,
            onViewPersonalStats = { navController.navigate(Screen.PersonalStats.route) },
            onManageAudioDevices = { navController.navigate(Screen.Devices.route) },
            onManageVoiceprints = { navController.navigate(Screen.Voiceprints.route) },
            onTeamCenter = TeamCenterAction(navController),
            onBillingCenter = BillingAction(navController),
            onTrashCenter = TrashAction(navController),
            onEditProfile = ProfileSettingsAction(navController),
            onProfileSettings = ProfileSettingsAction(navController)
        )
    }
}

/**
 * The profile destination as MainNavGraph calls it from inside composable(Screen.Profile.route),
 * whose receiver supplies the AnimatedContentScope. The entry is looked up once by route, since
 * NavHost hands the destination lambda its entry but the call passes none on.
 */
@Composable
internal fun AnimatedContentScope.ProfileRoute(
    onThemeChange: (ThemeMode) -> Unit,
    canMessages: Boolean,
    canBuyPackages: Boolean,
    canOrders: Boolean,
    canDailyReports: Boolean,
    canTeamStats: Boolean,
    context: Context,
    navController: NavHostController,
    isLoggedIn: MutableState<Boolean>,
) {
    val entry = remember(navController) { navController.getBackStackEntry(Screen.Profile.route) }
    ProfileComposable(
        onThemeChange, canMessages, canBuyPackages, canOrders, canDailyReports, canTeamStats,
        context, navController, isLoggedIn,
    )(this, entry)
}
