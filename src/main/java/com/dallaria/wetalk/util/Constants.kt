/*
 * Shared preference names and keys, page size, the role codes compared as plain integers, and the
 * server setting.
 */
package com.dallaria.wetalk.util

object Constants {
    const val PREFS_NAME = "wetalk_prefs"
    const val KEY_TOKEN = "session_token"
    const val KEY_ROLE = "role"
    const val KEY_IS_EMPLOYEE = "is_employee"
    const val KEY_DISPLAY_NAME = "display_name"
    const val PAGE_SIZE = 20

    const val ROLE_EMPLOYEE = 0
    const val ROLE_STORE_MANAGER = 1
    const val ROLE_ADMIN = -1

    /**
     * The server's root (".../wetalk"): the JVM property wetalk.server points the app at another
     * server, such as the backend stand-in on this machine; without it, the given default.
     */
    fun serverUrl(default: String): String = System.getProperty("wetalk.server") ?: default
}
