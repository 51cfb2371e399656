/*
 * Holds a WeChat payment callback's error code and error text.
 */
package com.dallaria.wetalk.wechat

data class WechatPayResult(
    val errCode: Int,
    val errStr: String
)
