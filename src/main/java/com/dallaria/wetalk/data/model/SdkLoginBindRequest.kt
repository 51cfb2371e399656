/*
 * Request body that pairs a bind key with a phone number and code.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class SdkLoginBindRequest(
    @SerializedName("bind_key") val bindKey: String,
    val phone: String,
    val code: String
)
