/*
 * The recordings in the trash (GET api/recordings/trash), each with the time it was deleted.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class TrashListResponse(val items: List<TrashItem> = emptyList())

data class TrashItem(
    @SerializedName("event_id") val eventId: String,
    @SerializedName("device_no") val deviceNo: String = "",
    @SerializedName("file_name") val fileName: String = "",
    @SerializedName("file_size") val fileSize: Int = 0,
    @SerializedName("record_type") val recordType: String? = null,
    val seconds: Int = 0,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("deleted_at") val deletedAt: String? = null,
)
