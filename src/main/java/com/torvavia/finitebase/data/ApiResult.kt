package com.torvavia.finitebase.data

/** ApiResult: a value, OR an error with an optional code and HTTP status. */
sealed class ApiResult<out T> {
    data class Ok<T>(val value: T) : ApiResult<T>()
    /**
     * Typed ApiResult<Nothing>, so covariant out T lets one Err fit any result type.
     */
    data class Err(
        val message: String,
        val code: String? = null,
        val status: Int = 0
    ) : ApiResult<Nothing>()
}
