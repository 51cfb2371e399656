/*
 * A no-argument callback that pushes the billing route, leaving earlier screens on the back stack.
 */
package com.dallaria.wetalk

import androidx.navigation.NavHostController

import com.dallaria.wetalk.navigation.Screen

class BillingAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Billing.route)
    }
}
