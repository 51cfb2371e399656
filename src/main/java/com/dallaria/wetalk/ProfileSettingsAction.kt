/*
 * A no-argument callback that pushes the profile settings route on top of the current screen.
 */
package com.dallaria.wetalk

import androidx.navigation.NavHostController

import com.dallaria.wetalk.navigation.Screen

class ProfileSettingsAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.ProfileSettings.route)
    }
}
