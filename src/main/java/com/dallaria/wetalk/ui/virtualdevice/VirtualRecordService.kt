/*
 * Records microphone audio in a foreground service as consecutive slice files and uploads each
 * finished slice through DeviceRepository. A start intent hands the device number to
 * startRecording, which launches one coroutine that ticks once a second, advances elapsedSec in
 * the shared state flow, rolls to a new slice every SLICE_DURATION_SEC, and calls finishRecording
 * when the stop flag is set or MAX_DURATION_SEC is reached. Finished slices are queued in
 * pendingSlices and drained in order by uploadPending under uploadMutex, so background uploads and
 * the final drain never run at once. The companion-held state flow outlives service instances and
 * drives both the notification text and the start and stop guards. formatDuration, which the
 * notification and the shell's status bar share, sits at the end.
 */
package com.dallaria.wetalk.ui.virtualdevice

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.dallaria.wetalk.MainActivity
import com.dallaria.wetalk.R
import com.dallaria.wetalk.data.repository.DeviceRepository
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 虚拟设备录音服务：在前台服务中持续录音，
 * 并按 [SLICE_DURATION_SEC]（20 分钟）切片上传。
 *
 * 生命周期：startForegroundService(ACTION_START) 起，到 stopAndUpload()
 * 结束（补传完最后一片才停自身，全程常驻「录音中」通知）。
 *
 * 状态通过 [state] 暴露给界面，切片补传进度即时可见。
 */
@AndroidEntryPoint(Service::class)
class VirtualRecordService : Hilt_VirtualRecordService() {

    /**
     * Set by Hilt injection during super.onCreate(), so it is ready before any start command is
     * handled.
     */
    @Inject
    lateinit var deviceRepository: DeviceRepository

    /**
     * SupervisorJob keeps a failed upload coroutine from cancelling the recording loop; both kinds
     * of coroutine are cancelled together in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * recorder and currentFile are always set together in beginSlice and cleared together when a
     * slice stops.
     */
    private var recorder: MediaRecorder? = null
    private var currentFile: File? = null
    /**
     * Elapsed second at which the current slice began; the tick loop compares it with elapsedSec
     * to decide when to roll.
     */
    private var sliceStartSec = 0
    /**
     * Written on the main thread by onStartCommand and read by the loop on an IO thread, so the
     * write has to be visible across threads.
     */
    @Volatile
    private var finishing = false
    private val uploadMutex = Mutex()
    /**
     * FIFO of finished slice files awaiting upload; every add and remove happens while uploadMutex
     * is held.
     */
    private val pendingSlices = ArrayDeque<File>()

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    /**
     * A null intent or an unknown action does nothing, and the service keeps running.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.getStringExtra(EXTRA_ACTION)) {
            ACTION_START -> startRecording(intent?.getStringExtra(EXTRA_DEVICE_NO).orEmpty())
            ACTION_STOP -> stopAndUploadInternal()
        }
        // 被系统回收后不自动重建
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Releases a recorder that is still running if the service is destroyed before
        // finishRecording has stopped it.
        runCatching { recorder?.release() }
        recorder = null
        currentFile = null
        scope.cancel()
        super.onDestroy()
    }

    private fun startRecording(deviceNo: String) {
        // A blank device number ends the service before any state change or foreground start.
        if (deviceNo.isBlank()) {
            stopSelf()
            return
        }
        // Repeats the companion guard so a second ACTION_START during a session, or in the three
        // seconds after DONE, is ignored.
        val cur = _state.value
        if (cur.state == RecordState.RECORDING || cur.state == RecordState.UPLOADING ||
            cur.state == RecordState.DONE
        ) return
        // 清理上一次会话残留
        File(cacheDir, "recordings").deleteRecursively()
        finishing = false
        // The foreground notification is posted before the microphone opens, starting at zero
        // elapsed seconds.
        startForegroundCompat(buildNotification(deviceNo, 0))
        _state.value = VirtualRecordState(state = RecordState.RECORDING, deviceNo = deviceNo)
        scope.launch {
            beginSlice()
            while (isActive) {
                // The counter advances one per tick, not from wall-clock time, so time spent in
                // beginSlice or rollSlice is not counted.
                delay(1000)
                val now = _state.value
                // Exits when beginSlice has reset the state to STANDBY after a failure.
                if (now.state != RecordState.RECORDING) break
                val elapsed = now.elapsedSec + 1
                // At elapsed 7200, six 1200-second slices have been recorded, and the last one is
                // handed to finishRecording.
                if (elapsed >= MAX_DURATION_SEC) {
                    // 达到 2 小时上限 → 自动补传全部
                    _state.update { it.copy(state = RecordState.UPLOADING, elapsedSec = elapsed) }
                    updateNotification()
                    finishRecording()
                    break
                }
                // The flag is only checked after the one-second delay, so a stop request takes
                // effect up to a second later.
                if (finishing) {
                    // stopAndUpload 已请求收尾
                    finishing = false
                    _state.update { it.copy(state = RecordState.UPLOADING) }
                    updateNotification()
                    finishRecording()
                    break
                }
                // Example: with sliceStartSec 0, elapsed 1200 rolls; rollSlice stores 1200 before
                // beginSlice reads it, so the next roll happens at 2400.
                if (elapsed - sliceStartSec >= SLICE_DURATION_SEC) {
                    rollSlice(elapsed)
                } else {
                    _state.update { it.copy(elapsedSec = elapsed) }
                    updateNotification()
                }
            }
        }
    }

    /** 开始本切片录音。 */
    private suspend fun beginSlice() {
        try {
            val dir = File(cacheDir, "recordings").apply { mkdirs() }
            val file = File(dir, "virtual_${System.currentTimeMillis()}.m4a")
            // MediaRecorder(Context) exists from API 31; older versions use the deprecated
            // no-argument constructor.
            val rec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(this)
            else @Suppress("DEPRECATION") MediaRecorder()
            // MediaRecorder requires this order: source, then output format, then encoder and its
            // settings, then the output file, before prepare and start.
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            rec.setAudioEncodingBitRate(128_000)
            rec.setAudioSamplingRate(44_100)
            rec.setOutputFile(file.absolutePath)
            rec.prepare()
            rec.start()
            recorder = rec
            currentFile = file
            // Reads elapsedSec after rollSlice has already advanced it, so the new slice starts at
            // the boundary second.
            sliceStartSec = _state.value.elapsedSec
        } catch (e: Exception) {
            // Any setup failure releases the recorder, returns the UI to STANDBY with a message,
            // and ends the service; the tick loop then exits on its next check.
            e.printStackTrace()
            runCatching { recorder?.release() }
            recorder = null
            currentFile = null
            val msg = e.message ?: "未知错误"
            _state.update {
                it.copy(state = RecordState.STANDBY, message = "启动录音失败：$msg")
            }
            stopForegroundCompat()
            stopSelf()
        }
    }

    /** 切到下一片：停当前 → 加入待传队列并触发补传 → 开始下一片。 */
    private suspend fun rollSlice(newElapsed: Int) {
        // The old recorder is stopped before the new one starts, so there is a short gap in the
        // audio between slices.
        val finished = stopCurrentRecorder()
        _state.update { it.copy(elapsedSec = newElapsed) }
        if (finished != null) {
            // Appended under the mutex because a running uploadPending may be removing from the
            // same queue.
            uploadMutex.withLock { pendingSlices.addLast(finished) }
            // The upload runs in its own coroutine so the tick loop keeps counting while the slice
            // is sent.
            enqueueUpload()
        }
        beginSlice()
        updateNotification()
    }

    /** 停止当前录音并返回切片文件；若文件为空或停止失败返回 null（不补传）。 */
    private suspend fun stopCurrentRecorder(): File? {
        val rec = recorder
        val file = currentFile
        // Fields are cleared before stop so no caller can reach a recorder that is being released.
        recorder = null
        currentFile = null
        if (rec == null) return null
        return try {
            // stop throws if no audio was captured; the catch then deletes the partial file and
            // returns null.
            rec.stop()
            rec.release()
            // A missing or zero-length file is not queued; it stays in the recordings directory,
            // which the next start clears.
            if (file != null && file.exists() && file.length() > 0) file else null
        } catch (e: Exception) {
            runCatching { rec.release() }
            file?.delete()
            null
        }
    }

    private fun stopAndUploadInternal() {
        // Outside RECORDING the stop intent just ends the service.
        if (_state.value.state != RecordState.RECORDING) {
            stopSelf()
            return
        }
        // 只做标记：录音协程在下一秒 tick 检测到后执行 finishRecording()
        finishing = true
        updateNotification()
    }

    /** 停止录音、补传队列、终止服务。由 startRecording 协程调用。 */
    private suspend fun finishRecording() {
        // stopSelf leads to onDestroy cancelling scope; NonCancellable lets the final stop, the
        // drain and the DONE reset run to completion anyway.
        withContext(NonCancellable) {
            val finished = stopCurrentRecorder()
            // uploadPending takes the mutex, so this drain waits for any background upload already
            // in progress and then sends the last slice.
            if (finished != null) uploadMutex.withLock { pendingSlices.addLast(finished) }
            uploadPending()
            _state.update { it.copy(state = RecordState.DONE, uploading = false, uploadingSlice = 0) }
            stopForegroundCompat()
            stopSelf()
            // DONE 停留 3 秒后重置为初始状态
            Handler(Looper.getMainLooper()).postDelayed({
                // While the state stays DONE, start and startRecording are both refused; this
                // reset to the default state is what allows a new session.
                if (_state.value.state == RecordState.DONE) {
                    _state.value = VirtualRecordState()
                }
            }, 3_000)
        }
    }

    private fun enqueueUpload() {
        scope.launch { uploadPending() }
    }

    private suspend fun uploadPending() {
        uploadMutex.withLock {
            while (pendingSlices.isNotEmpty()) {
                val file = pendingSlices.removeFirst()
                // Only a successful upload advances uploadedSlices, so after a failure the next
                // slice reuses the same index: if slice 2 fails, the following upload is also
                // shown as 2.
                val index = _state.value.uploadedSlices + 1
                _state.update { it.copy(uploading = true, uploadingSlice = index, message = null) }
                updateNotification()
                val result = try {
                    val part = MultipartBody.Part.createFormData(
                        "file",
                        file.name,
                        file.readBytes().toRequestBody("audio/mp4".toMediaType())
                    )
                    // uploadAudio's own Result is nested inside a Result that catches thrown
                    // exceptions; both failure paths set a message and delete the file, and there
                    // is no retry.
                    Result.success(deviceRepository.uploadAudio(part, _state.value.deviceNo))
                } catch (e: Exception) {
                    Result.failure(e)
                }
                result.fold(
                    onSuccess = {
                        it.fold(
                            onSuccess = {
                                _state.update { s -> s.copy(uploadedSlices = index) }
                                file.delete()
                            },
                            onFailure = { e ->
                                // 补传失败：留状态提示并删除本地文件
                                _state.update { s ->
                                    s.copy(message = "切片 $index 上传失败：${e.message ?: "网络错误"}")
                                }
                                file.delete()
                            }
                        )
                    },
                    onFailure = { e ->
                        _state.update { s -> s.copy(message = "切片 $index 上传失败：${e.message ?: "网络错误"}") }
                        file.delete()
                    }
                )
            }
            // Reached only once the queue is empty, which clears the uploading flag for the
            // notification.
            _state.update { it.copy(uploading = false, uploadingSlice = 0) }
            updateNotification()
        }
    }

    // ── 通知（前台服务常驻） ─────────────────────────────

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; earlier versions use the priority set on
        // the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel(
                CHANNEL_ID,
                "虚拟设备录音",
                NotificationManager.IMPORTANCE_LOW
            )
            ch.description = "录音进行中常驻通知"
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(ch)
        }
    }

    private fun buildNotification(deviceNo: String, elapsedSec: Int): Notification {
        val openIntent = Intent(this, MainActivity::class.java).apply {
            // SINGLE_TOP reuses MainActivity when it is already on top instead of creating another
            // copy.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pi = PendingIntent.getActivity(
            this, 0, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val cur = _state.value
        val body = buildString {
            append("设备号 $deviceNo")
            // While uploading, the body shows the slice being sent instead of the elapsed time.
            if (cur.uploading) {
                append(" · 正在上传切片 ${cur.uploadingSlice}")
            } else {
                append(" · ")
                append(formatDuration(elapsedSec))
            }
            if (cur.uploadedSlices > 0) {
                append(" · 已上传 ${cur.uploadedSlices} 片")
            }
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("● 录音中")
            .setContentText(body)
            .setContentIntent(pi)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun updateNotification() {
        val cur = _state.value
        // On API 33+ without POST_NOTIFICATIONS, updates are skipped and the notification posted
        // by startForeground stays unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        getSystemService(NotificationManager::class.java)
            ?.notify(NOTIFICATION_ID, buildNotification(cur.deviceNo, cur.elapsedSec))
    }

    private fun startForegroundCompat(notification: Notification) {
        // Microphone foreground type is passed from API 30; below that the type argument is 0.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        } else {
            0
        }
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, type)
    }

    private fun stopForegroundCompat() {
        // REMOVE also takes down the ongoing notification rather than leaving it detached.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** 录音切片时长：20 分钟。 */
        const val SLICE_DURATION_SEC = 20 * 60
        /** 自动停止上限：2 小时（达到上限后补传全部）。 */
        const val MAX_DURATION_SEC = 2 * 60 * 60
        /** 前台服务通知 id。 */
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "virtual_record"
        private const val EXTRA_ACTION = "action"
        private const val ACTION_START = "com.dallaria.wetalk.action.START_RECORD"
        private const val ACTION_STOP = "com.dallaria.wetalk.action.STOP_RECORD"
        private const val EXTRA_DEVICE_NO = "device_no"

        /** 进程内单例状态，供界面观察。 */
        private val _state = MutableStateFlow(VirtualRecordState())
        /**
         * Read-only view shared by every service instance and the UI, since it lives in the
         * companion rather than the instance.
         */
        val state: StateFlow<VirtualRecordState> = _state.asStateFlow()

        /** 启动服务开始录音（录音中、上传中或刚完成时忽略）。 */
        fun start(context: Context, deviceNo: String) {
            // Same guard as startRecording, checked before any intent is sent.
            val cur = _state.value
            if (cur.state == RecordState.RECORDING || cur.state == RecordState.UPLOADING ||
                cur.state == RecordState.DONE
            ) return
            val intent = Intent(context, VirtualRecordService::class.java)
                .putExtra(EXTRA_ACTION, ACTION_START)
                .putExtra(EXTRA_DEVICE_NO, deviceNo)
            // startForegroundService obliges the service to call startForeground soon after it
            // starts, which startRecording does.
            ContextCompat.startForegroundService(context, intent)
        }

        /** 停止录音并补传全部，补完自动结束服务。 */
        fun stopAndUpload(context: Context) {
            if (_state.value.state != RecordState.RECORDING) return
            // A plain startService is used because the stop intent only reaches a service that is
            // already running in the foreground.
            context.startService(
                Intent(context, VirtualRecordService::class.java)
                    .putExtra(EXTRA_ACTION, ACTION_STOP)
            )
        }

        /** 是否正在录音（供界面判定）。 */
        fun isRecording(): Boolean = _state.value.state == RecordState.RECORDING
    }
}

/** Formats seconds as HH:MM:SS; for example, 3725 becomes 01:02:05. */
internal fun formatDuration(sec: Int): String {
    val h = sec / 3600
    val m = (sec % 3600) / 60
    val s = sec % 60
    return "%02d:%02d:%02d".format(h, m, s)
}
