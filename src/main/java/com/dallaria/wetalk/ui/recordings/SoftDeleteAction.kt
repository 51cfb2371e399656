/*
 * Confirms deletion by hiding the dialog first and then asking the view model to soft-delete the
 * event. SoftDeleteResultHandler reports the outcome.
 */
package com.dallaria.wetalk.ui.recordings

import android.content.Context
import androidx.compose.runtime.MutableState

internal class SoftDeleteAction(
    private val viewModel: RecordingsViewModel,
    private val eventId: String,
    private val showDeleteDialog: MutableState<Boolean>,
    private val context: Context,
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
        viewModel.softDelete(eventId, SoftDeleteResultHandler(context, onBack))
    }
}
