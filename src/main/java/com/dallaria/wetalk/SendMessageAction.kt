/*
 * A no-argument callback that navigates to the literal send_message route on each call.
 */
package com.dallaria.wetalk

import androidx.navigation.NavHostController

class SendMessageAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() { navController.navigate("send_message") }
}
