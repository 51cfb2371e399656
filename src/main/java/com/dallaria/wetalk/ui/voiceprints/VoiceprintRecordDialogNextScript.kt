/*
 * Advances the shared script index by one and wraps it around the list of recording scripts, and
 * holds those scripts: passages the speaker reads aloud while recording a voiceprint sample.
 */
package com.dallaria.wetalk.ui.voiceprints

import androidx.compose.runtime.MutableIntState

internal class VoiceprintRecordDialogNextScript(
    private val scriptIdxDelegate: MutableIntState,
) : () -> Unit {
    override operator fun invoke() {
        // With three scripts, index 2 becomes (2 + 1) % 3 = 0.
        scriptIdxDelegate.intValue = (scriptIdxDelegate.intValue + 1) % RECORDING_SCRIPTS.size
    }
}

/** Read-aloud passages for a voiceprint sample; each takes some 10-20 seconds at a normal pace. */
internal val RECORDING_SCRIPTS: List<String> = listOf(
    "您好，欢迎光临。我是今天为您服务的顾问，请问有什么可以帮您？我们店里最近有新品上市，我可以先为您简单介绍一下。",
    "今天天气不错，阳光明媚，微风轻轻吹过。我每天早上七点起床，先喝一杯温水，然后出门跑步，坚持锻炼让我精神饱满。",
    "感谢您的耐心等待。关于您刚才提到的问题，我已经记录下来，会尽快为您核实处理，并在今天下班前给您回复。",
)
