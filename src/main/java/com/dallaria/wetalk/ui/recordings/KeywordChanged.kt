/*
 * Text change handler that copies each new string straight into the shared keyword state.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class KeywordChanged(
    private val keywordDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setKeyword(keywordDelegate, value)
    }
}
