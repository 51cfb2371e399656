/*
 * Names the five stages of a recording; this enum defines no transitions between them.
 */
package com.dallaria.wetalk.ui.virtualdevice

enum class RecordState { STANDBY, RECORDING, PAUSED, UPLOADING, DONE }
