/*
 * JSON request body with email and password; signup's test expects exactly these keys.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Credentials(val email: String, val password: String)
