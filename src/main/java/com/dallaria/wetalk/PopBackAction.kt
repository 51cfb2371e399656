/*
 * A reusable no-argument callback that pops the navigation back stack once per call.
 */
package com.dallaria.wetalk

import androidx.navigation.NavHostController

class PopBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
