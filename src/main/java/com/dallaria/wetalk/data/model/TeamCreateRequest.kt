/*
 * Body for creating a team: only the name is required, other fields default empty.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class TeamCreateRequest(
    val name: String,
    @SerializedName("contact_phone")
    val contactPhone: String = "",
    val description: String = ""
)
