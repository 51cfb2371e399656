/*
 * Update-check reply holding version code and name, download link, force flag and notes; JSON keys
 * are snake_case, and missing ones keep the defaults.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class AppVersionResponse(
    val success: Boolean = false,
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("download_url") val downloadUrl: String = "",
    @SerializedName("force") val force: Boolean = false,
    @SerializedName("notes") val notes: String = ""
)
