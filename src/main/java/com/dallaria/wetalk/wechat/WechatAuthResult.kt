/*
 * Holds a WeChat login callback's error code, code and echoed state.
 */
package com.dallaria.wetalk.wechat

data class WechatAuthResult(
    val errCode: Int,
    val code: String,
    val state: String
)
