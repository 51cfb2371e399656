/*
 * MainNavGraph's entries for the two package screens (routes "packages_purchase" and
 * "packages_orders"): each shows its screen with back popping the shared back stack.
 */
package com.dallaria.wetalk.ui.packages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.dallaria.wetalk.PopBackAction

@Composable
fun PackagesPurchaseRoute(navController: NavHostController) {
    PackagesPurchaseScreen(onBack = remember(navController) { PopBackAction(navController) })
}

@Composable
fun PackagesOrdersRoute(navController: NavHostController) {
    PackagesOrdersScreen(onBack = remember(navController) { PopBackAction(navController) })
}
