/*
 * A no-argument callback that pushes the team center route, leaving earlier screens on the back
 * stack.
 */
package com.dallaria.wetalk

import androidx.navigation.NavHostController

import com.dallaria.wetalk.navigation.Screen

class TeamCenterAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.TeamCenter.route)
    }
}
