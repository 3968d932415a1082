/*
 * JSON body choosing a plan by its code, as {"plan":"pro"} when ordering.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlanBody(val plan: String)
