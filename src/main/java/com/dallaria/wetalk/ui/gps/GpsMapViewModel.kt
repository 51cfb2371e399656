/*
 * Holds Compose-observable state for a GPS track screen and fills it from the repository's
 * getGpsHistory inside viewModelScope coroutines. One path loads a single given day, and the other
 * searches backward for the most recent day that has points. Both set isLoading to true first and
 * back to false at every exit, and they update statusText to describe the result.
 */
package com.dallaria.wetalk.ui.gps

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.model.GpsHistoryItem
import com.dallaria.wetalk.data.repository.DeviceRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class GpsMapViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository
) : ViewModel() {
    var gpsPoints by mutableStateOf<List<GpsHistoryItem>>(emptyList())

    var isLoading by mutableStateOf(true)

    var statusText by mutableStateOf("加载中...")

    var selectedDate by mutableStateOf(
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    )

    /**
     * The default date is read when the call is made, and this method never writes selectedDate.
     * On failure gpsPoints keeps its previous list.
     */
    fun loadGpsHistory(deviceNo: String, date: String = selectedDate) {
        viewModelScope.launch {
            isLoading = true
            statusText = "加载GPS轨迹..."
            deviceRepository.getGpsHistory(deviceNo, date).onSuccess { points ->
                gpsPoints = points
                statusText = if (points.isEmpty()) "当天无记录" else "${points.size} 个定位点"
            }.onFailure { e ->
                Log.e("GpsMapScreen", "Failed to load GPS history", e)
                statusText = "加载失败: ${e.message}"
            }
            isLoading = false
        }
    }

    // Walks back day by day over the last 7 days and shows the first day that has points.
    fun loadLatestGpsHistory(deviceNo: String) {
        viewModelScope.launch {
            isLoading = true
            statusText = "查找最近定位..."
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val calendar = Calendar.getInstance()
            // Today is queried first, so a run on the 10th tries the 10th, then the 9th, down to
            // the 4th. A failed day is only logged and the search moves on.
            repeat(7) {
                val date = format.format(calendar.time)
                deviceRepository.getGpsHistory(deviceNo, date).onSuccess { points ->
                    if (points.isNotEmpty()) {
                        selectedDate = date
                        gpsPoints = points
                        statusText = "${points.size} 个定位点"
                        isLoading = false
                        // The labelled return exits the whole coroutine from inside the lambda,
                        // which skips the fallback below.
                        return@launch
                    }
                }.onFailure { e ->
                    Log.e("GpsMapScreen", "Failed to load GPS history for $date", e)
                }
                calendar.add(Calendar.DAY_OF_MONTH, -1)
            }
            // When none of the seven days has points, the date goes back to today and the track is
            // cleared.
            selectedDate = format.format(Date())
            gpsPoints = emptyList()
            statusText = "近7天无定位记录"
            isLoading = false
        }
    }
}
