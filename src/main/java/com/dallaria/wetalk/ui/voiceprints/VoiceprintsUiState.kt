/*
 * Holds one immutable snapshot of the voiceprints screen: loaded items and optional type and
 * status filters, workspace and team identity, team members, and flags for recording, playback,
 * upload and extraction.
 */
package com.dallaria.wetalk.ui.voiceprints

import android.net.Uri
import com.dallaria.wetalk.data.model.TeamMemberItem
import com.dallaria.wetalk.data.model.VoiceprintItem

/**
 * Every field has a default, so an empty state needs no arguments; since all fields are val,
 * updates go through the data class copy.
 */
data class VoiceprintsUiState(
    val isLoading: Boolean = false,
    val items: List<VoiceprintItem> = emptyList(),
    val filterType: String? = null,
    val filterStatus: String? = null,
    val message: String? = null,
    val isPersonalWorkspace: Boolean = true,
    val canManageTeam: Boolean = false,
    val myTeamId: Int = 0,
    val myUserId: Int = 0,
    val displayName: String = "",
    val members: List<TeamMemberItem> = emptyList(),
    val isRecording: Boolean = false,
    val recordingRoleId: Int? = null,
    val recordedFileUri: Uri? = null,
    val playingRoleId: Int? = null,
    val isUploading: Boolean = false,
    val extracting: Boolean = false
)
