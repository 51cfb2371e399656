/*
 * Turns any Throwable into a single user-facing Chinese message. For Retrofit HTTP errors it reads
 * the error body once and passes it to extractDetail, which returns the server's own text or null.
 * A null result lets the caller fall back to a message chosen by status code.
 */
package com.dallaria.wetalk.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import retrofit2.HttpException

/**
 * 把任意异常翻译成对用户友好的中文提示。
 *
 * - HTTP 错误优先取后端返回的 JSON 里的 `detail` / `message`
 * - HTTP 错误回退到状态码对应的通用文案
 * - 网络/IO 异常落到"网络连接失败"
 * - 其它异常优先用自身 message，否则用调用方传入的 [fallback]，默认"操作失败，请稍后重试"
 */
fun Throwable.toReadableMessage(fallback: String = "操作失败，请稍后重试"): String {
    when (this) {
        is HttpException -> {
            // string() consumes the body, so it is read only here; runCatching turns a failed read
            // into null, which falls through to the status-code text.
            val body = runCatching { response()?.errorBody()?.string() }.getOrNull()
            // A blank server message is ignored so the user never sees an empty toast.
            extractDetail(body)?.let { if (it.isNotBlank()) return it }
            return when (code()) {
                401 -> "登录已过期，请重新登录"
                403 -> "没有权限执行该操作"
                404 -> "请求的内容不存在"
                in 500..599 -> "服务器繁忙，请稍后重试"
                else -> fallback
            }
        }
        is IOException -> return "网络连接失败，请检查网络后重试"
        else -> {
            message?.takeIf { it.isNotBlank() }?.let { return it }
            return fallback
        }
    }
}

private fun extractDetail(body: String?): String? {
    if (body.isNullOrBlank()) return null
    // Malformed JSON, or a root that is not an object, makes Gson throw; runCatching maps that to
    // null.
    return runCatching {
        val obj = Gson().fromJson(body, JsonObject::class.java) ?: return null
        // When both keys are present, "detail" wins over "message".
        val detail = obj.get("detail") ?: obj.get("message")
        when {
            detail == null -> null
            detail.isJsonPrimitive -> detail.asString
            // For an array such as [{"loc":["body"],"msg":"field required"}], the first element
            // with a "msg" gives "field required".
            detail.isJsonArray -> detail.asJsonArray
                .mapNotNull { el ->
                    if (el.isJsonObject) {
                        el.asJsonObject.get("msg")?.asString
                    } else null
                }
                .firstOrNull()
            else -> null
        }
    }.getOrNull()
}
