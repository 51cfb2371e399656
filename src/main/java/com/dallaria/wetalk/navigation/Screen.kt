/*
 * Defines every navigation destination as a singleton holding a route, a display title and an
 * optional icon. Routes containing a {placeholder} expect an argument, and their createRoute fills
 * it in to give the concrete path to navigate to. Login, RecordingDetail, GpsMap,
 * VirtualDeviceRecord and ProfileSettings carry no icon, so code reading icon must handle null.
 */
package com.dallaria.wetalk.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DevicesOther
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icon is optional and defaults to null.
 */
sealed class Screen(val route: String, val title: String, val icon: ImageVector? = null) {
    object Recordings : Screen("recordings", "录音", Icons.Default.Mic)
    object DailyReports : Screen("daily_reports", "工作日报", Icons.Default.Assignment)
    object Devices : Screen("devices", "管理", Icons.Default.DevicesOther)
    object Voiceprints : Screen("voiceprints", "声纹管理", Icons.Default.RecordVoiceOver)
    object Profile : Screen("profile", "我的", Icons.Default.Person)
    object Login : Screen("login", "登录")

    object RecordingDetail : Screen("recording/{eventId}", "录音详情") {
        /**
         * For example, createRoute("42") gives "recording/42", which matches the
         * recording/{eventId} pattern with eventId = "42".
         */
        fun createRoute(eventId: String) = "recording/$eventId"
    }
    object Trash : Screen("trash", "回收站", Icons.Default.Delete)
    /**
     * TeamStats and PersonalStats share the BarChart icon, so only route or title tells them
     * apart.
     */
    object TeamStats : Screen("team_stats", "团队统计", Icons.Default.BarChart)
    object PersonalStats : Screen("personal_stats", "个人统计", Icons.Default.BarChart)
    object TeamCenter : Screen("team_center", "团队中心", Icons.Default.Groups)
    object Billing : Screen("billing", "消耗记录", Icons.Default.History)
    /**
     * GpsMap and VirtualDeviceRecord both take a deviceNo, but their different prefixes keep the
     * two patterns from matching each other's paths.
     */
    object GpsMap : Screen("gps/{deviceNo}", "GPS地图") {
        fun createRoute(deviceNo: String) = "gps/$deviceNo"
    }
    /**
     * This middle bottom tab uses the Star icon, and its route is distinct from Devices.
     */
    object VirtualDevice : Screen("virtual_device", "设备", Icons.Default.Star)
    object VirtualDeviceRecord : Screen("virtual_device_record/{deviceNo}", "设备录音") {
        fun createRoute(deviceNo: String) = "virtual_device_record/$deviceNo"
    }
    object ProfileSettings : Screen("profile_settings", "个人设置")
    object Messages : Screen("messages", "消息通知", Icons.Default.Notifications)
}
