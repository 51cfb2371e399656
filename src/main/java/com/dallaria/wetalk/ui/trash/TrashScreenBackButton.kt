/*
 * Renders the top bar's back icon button, which calls the given onBack callback directly when
 * tapped.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.dallaria.wetalk.R

/**
 * 顶部栏返回按钮
 */
@Composable
fun TrashScreenBackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack
    ) {
        // Color.Unspecified leaves the drawable's own colors untinted.
        Icon(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = "返回",
            tint = Color.Unspecified
        )
    }
}
