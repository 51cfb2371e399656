/*
 * Registration body: phone, code and password must be given, while nickname defaults to an empty
 * string.
 */
package com.dallaria.wetalk.data.model

data class RegisterRequest(
    val phone: String,
    val code: String,
    val password: String,
    val nickname: String = ""
)
