/*
 * The microphone under Robolectric: its shadow MediaRecorder, which records nothing, so this
 * subclass writes two seconds' worth of bytes (at the 128 kbit/s the app records at) to the output
 * file when a take stops, as a real recorder leaves a file behind. Tests that record use it with
 * @Config(shadows = [ShadowMicrophone::class]).
 */
package com.dallaria.wetalk

import android.media.MediaRecorder
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

@Implements(MediaRecorder::class)
class ShadowMicrophone : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        super.stop()
        File(outputPath).writeBytes(ByteArray(32_000) { (it % 251).toByte() })
    }
}
