/*
 * Wraps the package list, which defaults to empty when the key is absent.
 */
package com.dallaria.wetalk.data.model

data class PackageListResponse(val items: List<PackageItem> = emptyList())
