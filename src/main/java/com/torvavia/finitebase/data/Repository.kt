/*
 * Wraps each FiniteBase API call made through ApiService into an ApiResult, with the private run
 * helper doing all of the response mapping. Each public method hands run a call, a success test on
 * the decoded body, an error mapper with a default message, and a value extractor. Login and
 * logout are the only methods that write the shared TokenStore: login saves the token on success,
 * and logout clears it afterwards.
 */
package com.torvavia.finitebase.data

import retrofit2.Response

/** Talks to the FiniteBase API.
 *  Methods return [ApiResult]; the signed-in token is stored on login. */
class Repository(private val api: ApiService, val tokenStore: TokenStore) {

    /**
     * This only checks that a token is present, not that the server still accepts it.
     */
    val isLoggedIn: Boolean get() = tokenStore.token != null

    /** Run a call and map its body to an [ApiResult]. [isOk] says whether the
     *  call succeeded; any exception becomes a network error. */
    private suspend fun <B, T> run(
        call: suspend () -> Response<B>,
        isOk: (B) -> Boolean,
        errorOf: (B?) -> Pair<String, String?>,
        okValue: (B) -> T,
    ): ApiResult<T> = try {
        val resp = call()
        val body = resp.body()
        // A call succeeds only when all three checks pass: an HTTP 2xx status, a decoded body, and
        // the caller's isOk test. A 200 reply whose body has ok set to false is therefore still an
        // error.
        if (resp.isSuccessful && body != null && isOk(body)) {
            ApiResult.Ok(okValue(body))
        } else {
            // On a non-2xx reply, Retrofit's body() is null, so errorOf falls back to its default
            // text. For example, a 401 on login becomes Err("Login failed.", null, 401).
            val (msg, code) = errorOf(body)
            ApiResult.Err(msg, code, resp.code())
        }
    } catch (e: Exception) {
        // Thrown exceptions carry no server code or HTTP status, only a message.
        ApiResult.Err(e.message ?: "Network error. Check your connection.")
    }

    suspend fun signup(email: String, password: String): ApiResult<String> = run(
        { api.signup(Credentials(email, password)) },
        isOk = { it.ok },
        errorOf = { (it?.error ?: "Signup failed.") to it?.code },
        okValue = { it.message ?: "Check your inbox to verify your email." },
    )

    suspend fun login(email: String, password: String): ApiResult<LoginResponse> {
        val result = run(
            { api.login(Credentials(email, password)) },
            isOk = { it.ok && it.token != null },
            errorOf = { (it?.error ?: "Login failed.") to it?.code },
            okValue = { it },
        )
        // isOk required a non-null token, so a successful login always stores a real token.
        if (result is ApiResult.Ok) tokenStore.token = result.value.token
        return result
    }

    suspend fun forgotPassword(email: String): ApiResult<String> = run(
        { api.forgotPassword(EmailBody(email)) },
        isOk = { it.ok },
        errorOf = { (it?.error ?: "Could not send reset link.") to null },
        okValue = { it.message ?: "If an account exists, a reset link is on its way." },
    )

    suspend fun resendVerify(email: String): ApiResult<String> = run(
        { api.resendVerify(EmailBody(email)) },
        isOk = { it.ok },
        errorOf = { (it?.error ?: "Could not resend.") to null },
        okValue = { it.message ?: "Verification link sent." },
    )

    /** Clears the stored token whatever the server answers. */
    suspend fun logout(): ApiResult<Unit> {
        val r = run(
            { api.logout() }, isOk = { it.ok },
            errorOf = { (it?.error ?: "Logout failed.") to it?.code }, okValue = { },
        )
        // This runs even when run returned an error, because run catches exceptions itself. The
        // local token is therefore gone after any logout attempt.
        tokenStore.clear()
        return r
    }

    suspend fun account(): ApiResult<AccountResponse> = run(
        { api.account() }, isOk = { it.ok },
        errorOf = { (it?.error ?: "Could not load account.") to null }, okValue = { it },
    )

    suspend fun plans(): ApiResult<List<Plan>> = run(
        { api.plans() }, isOk = { it.ok },
        errorOf = { (it?.error ?: "Could not load plans.") to null }, okValue = { it.plans },
    )

    // --- Projects ---
    suspend fun projects(): ApiResult<List<Project>> = run(
        { api.projects() }, isOk = { it.ok },
        errorOf = { (it?.error ?: "Could not load projects.") to null }, okValue = { it.projects },
    )

    /**
     * The non-null assertion in okValue cannot fail, because okValue runs only after isOk has
     * confirmed that project is present. createKey relies on the same pairing.
     */
    suspend fun createProject(name: String): ApiResult<Project> = run(
        { api.createProject(NameBody(name)) }, isOk = { it.ok && it.project != null },
        errorOf = { (it?.error ?: "Could not create project.") to null }, okValue = { it.project!! },
    )

    suspend fun projectDetail(id: String): ApiResult<ProjectDetailResponse> = run(
        { api.projectDetail(id) }, isOk = { it.ok },
        errorOf = { (it?.error ?: "Could not load project.") to null }, okValue = { it },
    )

    suspend fun createKey(id: String, label: String): ApiResult<ApiKey> = run(
        { api.createKey(id, LabelBody(label)) }, isOk = { it.ok && it.key != null },
        errorOf = { (it?.error ?: "Could not create key.") to null }, okValue = { it.key!! },
    )

    suspend fun revokeKey(id: String, keyId: String): ApiResult<Unit> = run(
        { api.revokeKey(id, keyId) }, isOk = { it.ok },
        errorOf = { (it?.error ?: "Could not revoke key.") to null }, okValue = { },
    )

    suspend fun deleteProject(id: String): ApiResult<Unit> = run(
        { api.deleteProject(id) }, isOk = { it.ok },
        errorOf = { (it?.error ?: "Could not delete project.") to null }, okValue = { },
    )

    // --- Billing ---
    suspend fun createOrder(plan: String): ApiResult<OrderResponse> = run(
        { api.createOrder(PlanBody(plan)) }, isOk = { it.ok && it.orderId != null },
        errorOf = { (it?.error ?: "Could not start checkout.") to it?.code }, okValue = { it },
    )

    /**
     * The three values are sent to the server unchanged, and any server-side rejection becomes an
     * Err.
     */
    suspend fun verifyPayment(orderId: String, paymentId: String, signature: String): ApiResult<VerifyResponse> = run(
        { api.verifyPayment(VerifyBody(orderId, paymentId, signature)) }, isOk = { it.ok },
        errorOf = { (it?.error ?: "Payment verification failed.") to null }, okValue = { it },
    )
}
