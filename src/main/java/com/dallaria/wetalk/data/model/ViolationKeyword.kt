package com.dallaria.wetalk.data.model

/** 违规关键词 */
data class ViolationKeyword(
    val category: String = "",
    val keyword: String = "",
    val evidence: String = ""
)
