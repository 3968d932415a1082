/*
 * Moshi model of one project, where createdAt and suspendedReason decode as null when the JSON
 * omits them.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Project(
    val id: String,
    val name: String,
    val region: String,
    val status: String,
    val engineProjectId: String,
    val createdAt: String? = null,
    val suspendedReason: String? = null
)
