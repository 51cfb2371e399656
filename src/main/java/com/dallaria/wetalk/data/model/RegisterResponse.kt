/*
 * Holds a registration result, with Gson mapping the JSON key user_id onto userId.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    val success: Boolean = false,
    val message: String = "",
    @SerializedName("user_id") val userId: Int = 0
)
