/*
 * Wraps a repository, navigation controller, coroutine scope and workspace manager as a
 * no-argument callable, so each invocation forwards all four unchanged to
 * openVirtualDeviceRecord.
 */
package com.dallaria.wetalk

import androidx.navigation.NavHostController

import com.dallaria.wetalk.data.repository.DeviceRepository
import com.dallaria.wetalk.data.workspace.WorkspaceManager

import kotlinx.coroutines.CoroutineScope

/**
 * The repository and workspace manager may be null and are passed on as given, with no check here.
 */
class OpenVirtualDeviceRecordAction(
    private val deviceRepository: DeviceRepository?,
    private val navController: NavHostController,
    private val appScope: CoroutineScope,
    private val workspaceManager: WorkspaceManager?,
) : () -> Unit {
    override fun invoke() {
        openVirtualDeviceRecord(
            deviceRepository = deviceRepository,
            navController = navController,
            coroutineScope = appScope,
            workspaceManager = workspaceManager,
        )
    }
}
