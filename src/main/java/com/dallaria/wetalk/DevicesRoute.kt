/*
 * Binds the devices screen to navigation: the 地图 action of a physical device opens its GPS
 * route by device number. The page is one of the main routes under the bottom bar, so it has no
 * back action.
 */
package com.dallaria.wetalk

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.devices.DevicesScreen

@Composable
internal fun DevicesRoute(navController: NavHostController) {
    DevicesScreen(
        onDeviceMap = { deviceNo -> navController.navigate(Screen.GpsMap.createRoute(deviceNo)) }
    )
}
