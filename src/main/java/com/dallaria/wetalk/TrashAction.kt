/*
 * A no-argument callback that pushes the trash route, leaving earlier screens on the back stack.
 */
package com.dallaria.wetalk

import androidx.navigation.NavHostController

import com.dallaria.wetalk.navigation.Screen

class TrashAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Trash.route)
    }
}
