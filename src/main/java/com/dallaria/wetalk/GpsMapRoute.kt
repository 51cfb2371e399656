/*
 * Binds the GPS track screen to its route gps/{deviceNo}: it reads the device number from the
 * entry being shown and pops back on the screen's back action.
 */
package com.dallaria.wetalk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.dallaria.wetalk.ui.gps.GpsMapScreen
import com.dallaria.wetalk.util.TokenManager

/**
 * [tokenManager] is what the navigation graph hands this route; the track needs no more than the
 * session the API client already carries, so it goes unused here.
 */
@Composable
internal fun GpsMapRoute(
    tokenManager: TokenManager?,
    navController: NavHostController,
) {
    // Read once: while the page animates out, the current entry is already the one below it.
    val deviceNo = remember { navController.currentBackStackEntry?.arguments?.getString("deviceNo").orEmpty() }
    GpsMapScreen(deviceNo = deviceNo, onBack = PopBackAction(navController))
}
