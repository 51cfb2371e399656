/*
 * Builds the row content of a confirm button from shared profile UI state, switching between a
 * small progress spinner and a text label.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallaria.wetalk.ui.theme.BluePrimary

// Shows a spinner while the profile update is running, otherwise the confirm label.
private class ConfirmButtonContent(
    private val uiState: State<ProfileUiState>
) : @Composable (RowScope) -> Unit {
    /**
     * The row receiver arrives as scope and is not used.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading uiState.value during composition makes this content recompose whenever
        // isUpdating changes, so the spinner and label swap without extra wiring.
        if (uiState.value.isUpdating) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = BluePrimary,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = "确认修改",
                color = BluePrimary
            )
        }
    }
}
