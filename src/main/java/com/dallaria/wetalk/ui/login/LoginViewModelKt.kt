/*
 * Defines a private log tag constant for code in this file.
 */
package com.dallaria.wetalk.ui.login

private const val TAG = "LoginViewModel"
