/*
 * Request body pairing a token with a password, serialized by a Moshi-generated adapter.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResetBody(val token: String, val password: String)
