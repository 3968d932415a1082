/*
 * An immutable snapshot of screen state; the detail fields describe one opened project, and with
 * all defaults the state reads as logged out, idle and empty.
 */
package com.torvavia.finitebase.ui

import com.torvavia.finitebase.data.AccountResponse
import com.torvavia.finitebase.data.ApiKey
import com.torvavia.finitebase.data.Plan
import com.torvavia.finitebase.data.Project
import com.torvavia.finitebase.data.Usage

/**
 * As a data class, it is updated through copy(), which changes only the named fields and keeps the
 * rest.
 */
data class UiState(
    val loggedIn: Boolean = false,
    val busy: Boolean = false,
    val account: AccountResponse? = null,
    val plans: List<Plan> = emptyList(),
    val projects: List<Project> = emptyList(),
    val detailProject: Project? = null,
    val detailKeys: List<ApiKey> = emptyList(),
    val detailUsage: Usage? = null,
    val detailEndpoint: String? = null,
    val lastCreatedKey: ApiKey? = null,
)
