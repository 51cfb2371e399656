/*
 * Optional home icon button that can only be placed inside a Row.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.VirtualDeviceHomeButton(onHomeClick: (() -> Unit)?) {
    // A null callback emits nothing, so the button is left out of the layout entirely rather than
    // shown disabled.
    if (onHomeClick != null) {
        IconButton(onClick = onHomeClick) {
            Icon(
                imageVector = Icons.Filled.Home,
                contentDescription = "返回首页",
                tint = Color.White,
            )
        }
    }
}
