package com.dallaria.wetalk.ui.dailyreport

import com.dallaria.wetalk.data.model.DailyReportCheckInfo

/**
 * 日期检测结果
 */
data class DateCheckResult(
    val checkedDate: String = "",             // 检测的日期
    val exists: Boolean = false,              // 日报告是否已存在
    val hasRecordings: Boolean = false,       // 是否有语音记录
    val genCount: Int = 0,                    // 累计生成次数
    val existingReport: DailyReportCheckInfo? = null // 已存在的日报告
) {
    /** 是否达到生成上限(满3次则不能再生成) */
    val isLimitReached: Boolean get() = genCount >= 3

    /** 剩余可生成次数 */
    val remaining: Int get() = (3 - genCount).coerceAtLeast(0)
}
