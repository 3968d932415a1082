/*
 * Project API key as decoded by Moshi; secret, revoked state, creation time, project and endpoint
 * may be absent.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiKey(
    val id: String,
    val keyId: String,
    val label: String,
    val secret: String? = null,
    val revoked: Boolean = false,
    val createdAt: String? = null,
    val projectId: String? = null,
    val endpoint: String? = null
)
