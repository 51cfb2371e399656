/*
 * Disposal result that clears the view model's check result when the enclosing effect leaves
 * composition or restarts.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.DisposableEffectResult

internal class ClearCheckResultOnDispose(private val viewModel: DailyReportsViewModel) :
    DisposableEffectResult {
    override fun dispose() {
        viewModel.clearCheckResult()
    }
}
