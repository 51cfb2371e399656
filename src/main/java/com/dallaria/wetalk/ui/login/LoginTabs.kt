/*
 * Draws the two login-mode tabs, index 0 for password login and index 1 for SMS login, both driven
 * by one shared selectedTab state.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun LoginTabs(selectedTab: MutableIntState, viewModel: LoginViewModel) {
    // A click writes the tab's index and then calls viewModel.clearError. The selected tab's label
    // is drawn bold and the other's normal.
    Tab(
        selected = selectedTabValue(selectedTab) == 0,
        onClick = { setSelectedTab(selectedTab, 0); viewModel.clearError() },
        text = { Text("密码登录", fontWeight = if (selectedTabValue(selectedTab) == 0) FontWeight.Bold else FontWeight.Normal) }
    )
    Tab(
        selected = selectedTabValue(selectedTab) == 1,
        onClick = { setSelectedTab(selectedTab, 1); viewModel.clearError() },
        text = { Text("短信登录", fontWeight = if (selectedTabValue(selectedTab) == 1) FontWeight.Bold else FontWeight.Normal) }
    )
}
