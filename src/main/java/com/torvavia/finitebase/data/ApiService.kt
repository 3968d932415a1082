/*
 * Retrofit declarations of the backend's auth, account, project, key and billing endpoints. Each
 * is a suspend call returning a Retrofit Response, so callers inspect HTTP status and body
 * themselves. Paths are relative to the client's base URL, and the Authorization header is added
 * by the client, not here.
 */
package com.torvavia.finitebase.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {

    @POST("api/auth/signup")
    suspend fun signup(@Body body: Credentials): Response<SimpleResponse>

    @POST("api/auth/login")
    suspend fun login(@Body body: Credentials): Response<LoginResponse>

    /**
     * Sends no body; the session is identified only by the bearer header the client adds.
     */
    @POST("api/auth/logout")
    suspend fun logout(): Response<SimpleResponse>

    @POST("api/auth/resend-verify")
    suspend fun resendVerify(@Body body: EmailBody): Response<SimpleResponse>

    /** Request a password reset for the given email. */
    @POST("api/auth/forgot-password")
    suspend fun forgotPassword(@Body body: EmailBody): Response<SimpleResponse>

    @GET("api/account")
    suspend fun account(): Response<AccountResponse>

    // ---- Projects -----------------------------------------------------------
    @GET("api/projects")
    suspend fun projects(): Response<ProjectsResponse>

    @GET("api/projects/{id}")
    suspend fun projectDetail(@Path("id") id: String): Response<ProjectDetailResponse>

    @POST("api/projects")
    suspend fun createProject(@Body body: NameBody): Response<ProjectResponse>

    /**
     * Returns the created key in KeyResponse, whose secret field is nullable in ApiKey.
     */
    @POST("api/projects/{id}/keys")
    suspend fun createKey(
        @Path("id") id: String,
        @Body body: LabelBody
    ): Response<KeyResponse>

    @DELETE("api/projects/{id}")
    suspend fun deleteProject(
        @Path("id") id: String
    ): Response<SimpleResponse>

    /**
     * Both identifiers are URL path segments, so the project id and key id must be passed in that
     * order.
     */
    @POST("api/projects/{id}/keys/{keyId}/revoke")
    suspend fun revokeKey(
        @Path("id") id: String,
        @Path("keyId") keyId: String
    ): Response<SimpleResponse>

    @GET("api/plans")
    suspend fun plans(): Response<PlansResponse>

    @POST("api/billing/order")
    suspend fun createOrder(@Body body: PlanBody): Response<OrderResponse>

    @POST("api/billing/verify")
    suspend fun verifyPayment(@Body body: VerifyBody): Response<VerifyResponse>
}
