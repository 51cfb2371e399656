/*
 * A no-op callback that takes a Boolean result and ignores it.
 */
package com.dallaria.wetalk.ui.virtualdevice

internal val NotificationPermissionLauncherCallback = { _: Boolean -> }
