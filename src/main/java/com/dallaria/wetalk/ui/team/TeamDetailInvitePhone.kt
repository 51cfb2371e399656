/*
 * Supplies an empty Compose string state, newly created on each call.
 */
package com.dallaria.wetalk.ui.team

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Callers never share a state, since each invocation builds its own.
 */
val TeamDetailInvitePhone: () -> MutableState<String> = { mutableStateOf("") }
