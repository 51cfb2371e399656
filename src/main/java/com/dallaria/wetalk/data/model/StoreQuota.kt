package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * 云端额度。
 */
data class StoreQuota(
    @SerializedName("has_quota") val hasQuota: Boolean = false,
    @SerializedName("quota_hours") val quotaHours: Double = 0.0,
    @SerializedName("pool_hours") val poolHours: Double = 0.0,
    @SerializedName("purchase_hours") val purchaseHours: Double = 0.0,
    @SerializedName("bonus_hours") val bonusHours: Double = 0.0,
    @SerializedName("used_seconds") val usedSeconds: Double = 0.0,
    @SerializedName("remaining_seconds") val remainingSeconds: Double = 0.0,
    /** 是否还能继续使用。 */
    val allowed: Boolean = false,
    /** 服务端返回的活跃物理设备数 */
    @SerializedName("physical_device_count") val physicalDeviceCount: Int = 0,
    @SerializedName("team_id") val teamId: Int = 0,
    @SerializedName("team_name") val teamName: String = "",
) {
    /** 总额度小时数：pool_hours 大于 0 时优先使用，否则取 quota_hours */
    val effectiveTotalHours: Double get() =
        if (poolHours > 0) poolHours else quotaHours
}
