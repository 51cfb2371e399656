/*
 * Reports a soft-delete result with a toast. It leaves the screen through onBack only when the
 * delete succeeded, so a failure keeps the user here to retry.
 */
package com.dallaria.wetalk.ui.recordings

import android.content.Context
import android.widget.Toast

internal class SoftDeleteResultHandler(
    private val context: Context,
    private val onBack: () -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(deleted: Boolean) {
        if (deleted) {
            Toast.makeText(context, "已移入回收站", Toast.LENGTH_SHORT).show()
            onBack()
        } else {
            Toast.makeText(context, "删除失败，请重试", Toast.LENGTH_SHORT).show()
        }
    }
}
