/*
 * Envelope carrying a single project; an omitted ok decodes as false and an omitted project as
 * null.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProjectResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val project: Project? = null
)
