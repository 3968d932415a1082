/*
 * Envelope for a project list; an omitted projects field yields an empty list, and an omitted ok
 * yields false.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProjectsResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val projects: List<Project> = emptyList()
)
