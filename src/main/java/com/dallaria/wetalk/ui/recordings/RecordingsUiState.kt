/*
 * Immutable state for the paged recordings list: one page of items with totals and stats, the
 * filter values, device, voiceprint and member lists, and the viewer's team role.
 */
package com.dallaria.wetalk.ui.recordings

import com.dallaria.wetalk.data.model.DeviceInfo
import com.dallaria.wetalk.data.model.RecordingItem
import com.dallaria.wetalk.data.model.RecordingStats
import com.dallaria.wetalk.data.model.TeamMemberItem
import com.dallaria.wetalk.data.model.VoiceprintItem

/**
 * currentPage starts at 1 while total and pages start at 0, so pages are numbered from 1.
 */
data class RecordingsUiState(
    val isLoading: Boolean = false,
    val recordings: List<RecordingItem> = emptyList(),
    val total: Int = 0,
    val pages: Int = 0,
    val currentPage: Int = 1,
    val stats: RecordingStats? = null,
    val error: String? = null,
    val deviceNo: String = "",
    val keyword: String = "",
    val startTime: String = "",
    val stopTime: String = "",
    val voiceprint: String = "",
    val intentCustomer: Int = 0,
    val devices: List<DeviceInfo> = emptyList(),
    val voiceprints: List<VoiceprintItem> = emptyList(),
    val members: List<TeamMemberItem> = emptyList(),
    val isTeamManager: Boolean = false,
    val myTeamId: Int = 0
)
