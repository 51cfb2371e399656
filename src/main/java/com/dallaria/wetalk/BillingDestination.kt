/*
 * Shows the billing screen, passing a back callback that pops the shared controller's back stack
 * to leave this destination. BillingRoute binds it to MainNavGraph's billing destination.
 */
package com.dallaria.wetalk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.billing.BillingScreen

class BillingDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        BillingScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}

/** The billing destination as MainNavGraph calls it; the entry is looked up by route. */
@Composable
internal fun AnimatedContentScope.BillingRoute(navController: NavHostController) {
    val entry = remember(navController) { navController.getBackStackEntry(Screen.Billing.route) }
    BillingDestination(navController)(this, entry)
}
