/*
 * Binds the virtual device record screen to navigation: it reads deviceNo from its own back stack
 * entry, goes back or home, opens the devices page for 管理设备, and replaces itself with the
 * record page of a device picked in the switcher.
 */
package com.dallaria.wetalk

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.virtualdevice.VirtualDeviceRecordScreen

@Composable
internal fun VirtualDeviceRecordRoute(navController: NavHostController) {
    // NavHost provides each destination's own entry as the view model store owner, so this is the
    // entry of this page even while another page animates in above it.
    val entry = LocalViewModelStoreOwner.current as? NavBackStackEntry
    val deviceNo = entry?.arguments?.getString("deviceNo").orEmpty()
    VirtualDeviceRecordScreen(
        deviceNo = deviceNo,
        onBack = PopBackAction(navController),
        onHomeClick = {
            navController.navigate(Screen.Recordings.route) {
                popUpTo(Screen.Recordings.route, PopUpToSaveState)
                launchSingleTop = true
            }
        },
        onManageDevices = { navController.navigate(Screen.Devices.route, VirtualDeviceRecordNavOptions(navController)) },
        onSwitchDevice = { no ->
            // The picked device's page takes this page's place rather than stacking on it.
            navController.navigate(Screen.VirtualDeviceRecord.createRoute(no)) {
                popUpTo(Screen.VirtualDeviceRecord.route) { inclusive = true }
            }
        },
    )
}
