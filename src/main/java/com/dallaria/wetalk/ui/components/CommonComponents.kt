/*
 * The screens' shared pieces: the top bar every page draws itself (the window has no action bar),
 * a full-page loading indicator, the message shown where a list has nothing to show, and a figure
 * above its label (the profile's quota card, the billing summary).
 */
package com.dallaria.wetalk.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.ThemeColor

/** A top bar in the theme's top-bar colours; with no navigationIcon the title starts the bar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WeTalkTopBar(
    title: @Composable () -> Unit,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = EmptySlotContent.row,
) {
    TopAppBar(
        title = title,
        navigationIcon = { navigationIcon?.invoke() },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = ThemeColor.topBarBackground,
            titleContentColor = ThemeColor.topBarTextColor,
            navigationIconContentColor = ThemeColor.topBarTextColor,
            actionIconContentColor = ThemeColor.topBarTextColor,
        ),
    )
}

@Composable
fun LoadingScreen() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun EmptyState(message: String) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(message, color = ThemeColor.textSecondary)
    }
}

@Composable
fun SummaryValue(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = BluePrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp)
        Text(label, color = ThemeColor.textSecondary, fontSize = 12.sp)
    }
}
