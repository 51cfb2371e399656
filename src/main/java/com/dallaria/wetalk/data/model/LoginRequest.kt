/*
 * Password login request body (POST api/app/login); the username may also be the phone number.
 */
package com.dallaria.wetalk.data.model

data class LoginRequest(val username: String, val password: String)
