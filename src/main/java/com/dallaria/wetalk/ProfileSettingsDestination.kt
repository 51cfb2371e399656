/*
 * Shows the profile settings screen with a back action that pops the shared back stack and a theme
 * handler supplied from outside; ProfileSettingsRoute binds it to MainNavGraph's destination.
 */
package com.dallaria.wetalk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.profile.ProfileSettingsScreen
import com.dallaria.wetalk.ui.theme.ThemeMode

class ProfileSettingsDestination(
    private val onThemeChange: (ThemeMode) -> Unit,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Theme changes go straight to the handler given at construction, with nothing done here
        // first.
        ProfileSettingsScreen(
            onBack = { navController.popBackStack() },
            onThemeChange = onThemeChange
        )
    }
}

/** The profile settings destination as MainNavGraph calls it; the entry is looked up by route. */
@Composable
internal fun AnimatedContentScope.ProfileSettingsRoute(
    onThemeChange: (ThemeMode) -> Unit,
    navController: NavHostController,
) {
    val entry = remember(navController) { navController.getBackStackEntry(Screen.ProfileSettings.route) }
    ProfileSettingsDestination(onThemeChange, navController)(this, entry)
}
