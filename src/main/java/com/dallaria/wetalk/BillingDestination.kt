/*
 * Shows the billing screen, passing a back callback that pops the shared controller's back stack
 * to leave this destination.
 */
package com.dallaria.wetalk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class BillingDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        com.dallaria.wetalk.ui.billing.BillingScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}
