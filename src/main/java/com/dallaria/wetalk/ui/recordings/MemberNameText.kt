/*
 * Builds the label for one member entry from a flag and a name fixed at construction, so each menu
 * item needs its own instance.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dallaria.wetalk.ui.theme.ThemeColor

/** Member dropdown item text: appends a "(已有声纹)" hint and keeps the muted color when the member has voiceprints. */
internal class MemberNameText(private val hasVp: Boolean, private val memberName: String) {
    @Composable
    operator fun invoke() {
        // For example, hasVp true with the name A shows "A (已有声纹)" in the secondary color.
        val text = if (hasVp) "$memberName (已有声纹)" else memberName
        val color = if (hasVp) ThemeColor.textSecondary else ThemeColor.textPrimary
        Text(text = text, color = color)
    }
}
