/*
 * Reply to key creation: ok flag, optional error, and the created key.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KeyResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val key: ApiKey? = null
)
