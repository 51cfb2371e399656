/*
 * The GPS track screen: one device's points for one day. No map library is part of the app, so
 * the track is drawn plainly from the points' coordinates (north up, one scale for both axes, the
 * zoom buttons scale it about its centre), with the day's status line above and each point's
 * time, city and address below. The calendar button opens a date picker for another day; back
 * returns to the devices page.
 */
package com.dallaria.wetalk.ui.gps

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.data.model.GpsHistoryItem
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.Success
import com.dallaria.wetalk.ui.theme.ThemeColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GpsMapScreen(
    deviceNo: String,
    onBack: () -> Unit,
    viewModel: GpsMapViewModel = hiltViewModel()
) {
    var showDatePicker by remember { mutableStateOf(false) }
    var zoom by remember { mutableFloatStateOf(1f) }

    // Opens on the latest day with points, searching back from today.
    LaunchedEffect(deviceNo) { viewModel.loadLatestGpsHistory(deviceNo) }

    Column(modifier = Modifier.fillMaxSize()) {
        WeTalkTopBar(
            title = { Text("GPS轨迹 · $deviceNo") },
            navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
            actions = { IconButton(onClick = { showDatePicker = true }, content = pickDateIcon) }
        )
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(viewModel.selectedDate, fontWeight = FontWeight.SemiBold)
            Spacer(modifier = Modifier.width(12.dp))
            Text(viewModel.statusText, color = ThemeColor.textSecondary)
            if (viewModel.isLoading) {
                Spacer(modifier = Modifier.width(8.dp))
                CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp)
                .padding(horizontal = 12.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(ThemeColor.cardBackground)
        ) {
            GpsTrack(points = viewModel.gpsPoints, zoom = zoom, modifier = Modifier.fillMaxSize())
            Column(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(4.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Each step is 1.5x, between the whole track (1x) and 16x.
                IconButton(onClick = { zoom = (zoom * 1.5f).coerceAtMost(16f) }, content = zoomInIcon)
                IconButton(onClick = { zoom = (zoom / 1.5f).coerceAtLeast(1f) }, content = zoomOutIcon)
            }
        }
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(viewModel.gpsPoints) { point ->
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(point.receiveTime, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        listOf(point.gpsCity, point.gpsAddress).filter { it.isNotBlank() }.joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = ThemeColor.textSecondary
                    )
                }
                HorizontalDivider(color = ThemeColor.divider)
            }
        }
    }

    if (showDatePicker) {
        // The picker counts days in UTC milliseconds, so the day string is read and written in UTC.
        val dayFormat = remember {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        }
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = runCatching { dayFormat.parse(viewModel.selectedDate)?.time }.getOrNull()
        )
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDatePicker = false
                        pickerState.selectedDateMillis?.let { millis ->
                            val date = dayFormat.format(Date(millis))
                            // loadGpsHistory never writes the day itself.
                            viewModel.selectedDate = date
                            viewModel.loadGpsHistory(deviceNo, date)
                        }
                    },
                    content = confirmLabel
                )
            },
            dismissButton = { TextButton(onClick = { showDatePicker = false }, content = cancelLabel) }
        ) {
            DatePicker(state = pickerState)
        }
    }
}

/**
 * The day's track: a line through the points in order, a dot per point, green at the first and red
 * at the last. Points without parseable coordinates are left out.
 */
@Composable
private fun GpsTrack(points: List<GpsHistoryItem>, zoom: Float, modifier: Modifier = Modifier) {
    val coords = remember(points) {
        points.mapNotNull { p ->
            val lon = p.longitude.toDoubleOrNull()
            val lat = p.latitude.toDoubleOrNull()
            if (lon != null && lat != null) lon to lat else null
        }
    }
    Canvas(modifier = modifier) {
        if (coords.isEmpty()) return@Canvas
        val minX = coords.minOf { it.first }
        val maxX = coords.maxOf { it.first }
        val minY = coords.minOf { it.second }
        val maxY = coords.maxOf { it.second }
        // At 1x the larger extent fills 80% of the shorter side; one point alone sits at the centre.
        val span = maxOf(maxX - minX, maxY - minY).coerceAtLeast(1e-6)
        val scale = minOf(size.width, size.height) * 0.8f / span * zoom
        val midX = (minX + maxX) / 2
        val midY = (minY + maxY) / 2
        fun at(c: Pair<Double, Double>) = Offset(
            center.x + ((c.first - midX) * scale).toFloat(),
            center.y - ((c.second - midY) * scale).toFloat()
        )
        val path = Path()
        coords.forEachIndexed { i, c ->
            val o = at(c)
            if (i == 0) path.moveTo(o.x, o.y) else path.lineTo(o.x, o.y)
        }
        drawPath(
            path,
            BluePrimary,
            style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        )
        coords.forEach { drawCircle(BluePrimary, 3.dp.toPx(), at(it)) }
        drawCircle(Success, 6.dp.toPx(), at(coords.first()))
        drawCircle(Error, 6.dp.toPx(), at(coords.last()))
    }
}
