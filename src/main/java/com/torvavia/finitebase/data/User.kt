/*
 * Holds a user's id and email, both required when Moshi decodes it.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class User(val id: String, val email: String)
