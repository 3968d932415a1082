/*
 * Envelope for one project with its keys, usage and public endpoint; a missing ok reads as false
 * and missing keys as an empty list.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProjectDetailResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val project: Project? = null,
    val keys: List<ApiKey> = emptyList(),
    val usage: Usage? = null,
    val publicEndpoint: String? = null
)
