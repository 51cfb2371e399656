/*
 * A minimal success-and-message reply; absent JSON keys keep the false and empty defaults.
 */
package com.dallaria.wetalk.data.model

data class GenericResponse(val success: Boolean = false, val message: String = "")
