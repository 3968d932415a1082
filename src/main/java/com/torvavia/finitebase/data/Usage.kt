/*
 * Holds four usage counters for Moshi to decode; any field missing from the JSON stays zero.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Usage(
    val storageBytes: Long = 0,
    val documents: Long = 0,
    val requests: Long = 0,
    val executions: Long = 0,
)
