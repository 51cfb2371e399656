/*
 * Top-level helpers that each read or replace the current value of one Compose state holder passed
 * in by the caller, covering the settings screen's text fields, toggles, photo URI and profile UI
 * state.
 */
package com.dallaria.wetalk.ui.profile

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Small accessors that read and write the Compose state values used by the settings screen.

internal fun readNickname(state: MutableState<String>): String = state.value

internal fun readAge(state: MutableState<String>): String = state.value

private fun readHometown(state: MutableState<String>): String = state.value

internal fun readSchool(state: MutableState<String>): String = state.value

private fun readIsSingle(state: MutableState<Boolean>): Boolean = state.value

/**
 * Assigning value on a MutableState notifies Compose, so composables that read this state
 * recompose after the write.
 */
internal fun writeIsSingle(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readIsStudent(state: MutableState<Boolean>): Boolean = state.value

internal fun writeIsStudent(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSelectMbti(state: MutableState<Boolean>): Boolean = state.value

internal fun writeSelectMbti(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSelectConstellation(state: MutableState<Boolean>): Boolean = state.value

internal fun writeSelectConstellation(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readPhotoUri(state: MutableState<Uri?>): Uri? = state.value

/**
 * The parameter is a read-only State, so this value has no matching writer here.
 */
internal fun readUiState(state: State<ProfileUiState>): ProfileUiState = state.value

internal fun writeNickname(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Age is kept as raw text, and nothing here parses or range-checks it, so any string, even an
 * empty one, is stored as given.
 */
internal fun writeAge(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeHometown(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeSchool(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Null stands for no photo and is stored as passed.
 */
private fun writePhotoUri(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}
