/*
 * Tabs of the bottom bar, shown in this list's order.
 */
package com.dallaria.wetalk.navigation

val bottomNavItems = listOf(
    Screen.Recordings,
    Screen.VirtualDevice,
    Screen.Profile,
)
