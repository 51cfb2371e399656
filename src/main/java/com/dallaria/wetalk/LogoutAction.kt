/*
 * Logs the user out: it asks the virtual recording service to stop and upload, resets navigation
 * to the recordings route, and then marks the user logged out.
 */
package com.dallaria.wetalk

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.virtualdevice.VirtualRecordService

class LogoutAction(
    private val context: Context,
    private val navController: NavHostController,
    private val isLoggedIn: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        VirtualRecordService.stopAndUpload(context)
        navController.navigate(Screen.Recordings.route) {
            // popUpTo(0) with inclusive clears every back stack entry, so back cannot return to
            // earlier screens.
            popUpTo(0) { inclusive = true }
        }
        isLoggedIn.value = false
    }
}
