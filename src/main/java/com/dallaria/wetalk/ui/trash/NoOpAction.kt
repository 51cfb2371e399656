package com.dallaria.wetalk.ui.trash

/**
 * 无操作
 */
fun NoOpAction() = Unit
