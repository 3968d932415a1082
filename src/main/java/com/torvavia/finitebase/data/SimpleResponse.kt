/*
 * Generic result envelope where every field is optional; ok falls back to false and the text
 * fields to null.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SimpleResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val code: String? = null
)
