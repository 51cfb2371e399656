/*
 * Immutable state for one recording's detail view: the recording, progress flags, the viewer's
 * workspace and team identity, and voiceprint and member lists.
 */
package com.dallaria.wetalk.ui.recordings

import com.dallaria.wetalk.data.model.RecordingDetail
import com.dallaria.wetalk.data.model.TeamMemberItem
import com.dallaria.wetalk.data.model.VoiceprintItem

/**
 * Defaults give a personal workspace with no recording, error or running work.
 */
data class RecordingDetailUiState(
    val isLoading: Boolean = false,
    val recording: RecordingDetail? = null,
    val error: String? = null,
    val isTranscribing: Boolean = false,
    val isSummarizing: Boolean = false,
    val isPersonalWorkspace: Boolean = true,
    val isTeamManager: Boolean = false,
    val myTeamId: Int = 0,
    val myUserId: Int = 0,
    val displayName: String = "",
    val voiceprints: List<VoiceprintItem> = emptyList(),
    val members: List<TeamMemberItem> = emptyList()
)
