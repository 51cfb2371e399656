package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * APP端微信支付所需参数
 */
data class AppPayParams(
    val appid: String = "",
    val partnerid: String = "",          // 商户号 mchid
    val prepayid: String = "",           // 预支付交易会话标识
    @SerializedName("packageValue") val packageValue: String = "Sign=WXPay",
    val noncestr: String = "",           // 随机字符串
    val timestamp: String = "",           // 时间戳
    val sign: String = "",               // 签名
    @SerializedName("signType") val signType: String = "RSA"
)
