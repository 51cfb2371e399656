/*
 * Builds the row content of a save button from shared profile UI state, so that a small spinner
 * replaces the label while an update runs.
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

// Shows a spinner while the profile update is running, otherwise the save label.
private class SaveButtonContent(
    private val uiState: State<ProfileUiState>
) : @Composable (RowScope) -> Unit {
    /**
     * The scope parameter carries the row receiver and goes unused.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        // Because the state is read here, the button recomposes when isUpdating flips: true gives
        // a 16 dp spinner, false gives the label.
        if (uiState.value.isUpdating) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = BluePrimary,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = "保存",
                color = BluePrimary
            )
        }
    }
}
