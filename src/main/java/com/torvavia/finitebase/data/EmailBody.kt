/*
 * JSON body of a lone email, as sent by resend-verify and forgot-password.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmailBody(val email: String)
