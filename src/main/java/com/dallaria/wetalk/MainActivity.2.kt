/*
 * After login, chooses where to go from the team's device list: the record screen of the first
 * virtual device, or else the device list if the listing succeeded.
 */
package com.dallaria.wetalk

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.dallaria.wetalk.data.repository.DeviceRepository
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.data.workspace.WorkspaceManager
import com.dallaria.wetalk.navigation.Screen

private suspend fun weTalkAppNavigateAfterLogin(
    deviceRepository: DeviceRepository?,
    workspaceManager: WorkspaceManager?,
    navController: NavHostController,
    isLoggedIn: MutableState<Boolean>,
) {
    if (!isLoggedIn.value) return
    val repo = deviceRepository ?: return
    val wm = workspaceManager
    // A non-negative scope id wins, and -1 stands for no manager or no scope. For example, scope 3
    // gives team 3, while no scope in a non-team workspace gives 0.
    val scopeTeam = wm?.devicesScopeId?.value?.toInt() ?: -1
    val teamId = when {
        scopeTeam >= 0 -> scopeTeam
        else -> ((wm?.currentWorkspace as? Workspace.Team)?.teamId ?: 0L).toInt()
    }
    val devicesResult = repo.listDevices(teamId)
    val devices = devicesResult.getOrNull()
    val virtualDevice = devices?.firstOrNull { it.isVirtual == 1 }
    // If listing failed and no virtual device was found, target stays null and no navigation
    // happens.
    val target = when {
        virtualDevice != null -> Screen.VirtualDeviceRecord.createRoute(virtualDevice.deviceNo)
        devicesResult.isSuccess -> Screen.Devices.route
        else -> null
    }
    if (target != null) {
        navController.navigate(target) {
            // Popping to the start destination (or the recordings route if there is none) with
            // saveState, plus restoreState and launchSingleTop, keeps one copy of the target and
            // lets popped state come back later.
            val destination = navController.graph.startDestinationRoute ?: Screen.Recordings.route
            popUpTo(destination) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}
