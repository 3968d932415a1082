/*
 * Turns user actions into repository calls and publishes the results through one UiState flow and
 * one stream of one-shot events. Each action launches a coroutine in viewModelScope, usually sets
 * the busy flag around the repository call, and branches on ApiResult: Ok updates state or
 * triggers a reload, Err emits its message as an event. Login, project creation, project deletion
 * and payment verification chain into loadHome, while key creation and revocation chain into
 * openProject. A 401 while listing projects drops the state back to logged out.
 */
package com.torvavia.finitebase.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torvavia.finitebase.data.ApiResult
import com.torvavia.finitebase.data.Repository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FiniteBaseViewModel(private val repo: Repository) : ViewModel() {

    /**
     * The logged-in flag is read from the repository only once, at construction; afterwards only
     * login, logout and forceLoggedOut change it.
     */
    private val _state = MutableStateFlow(UiState(loggedIn = repo.isLoggedIn))
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * With no replay, events emitted while nothing collects are dropped; the 16-slot buffer lets
     * tryEmit succeed without suspending while a collector is slow, and tryEmit returns false once
     * 16 events are pending.
     */
    private val _events = MutableSharedFlow<VmEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<VmEvent> = _events.asSharedFlow()

    /**
     * update applies the copy atomically, so only the busy field changes and concurrent updates to
     * other fields are kept.
     */
    private fun busy(b: Boolean) = _state.update { it.copy(busy = b) }
    private fun say(msg: String) { _events.tryEmit(VmEvent.Message(msg)) }

    // ---- Auth -------------------------------------------------------------

    fun login(email: String, password: String, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        busy(true)
        // The email is trimmed but the password is passed exactly as typed.
        when (val r = repo.login(email.trim(), password)) {
            is ApiResult.Ok -> { _state.update { it.copy(loggedIn = true) }; loadHome(); onDone(true) }
            is ApiResult.Err -> { say(r.message); onDone(false) }
        }
        busy(false)
    }

    fun signup(email: String, password: String, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        busy(true)
        when (val r = repo.signup(email.trim(), password)) {
            is ApiResult.Ok -> { say(r.value); onDone(true) }
            is ApiResult.Err -> { say(r.message); onDone(false) }
        }
        busy(false)
    }

    fun forgotPassword(email: String, onDone: () -> Unit) = viewModelScope.launch {
        busy(true)
        when (val r = repo.forgotPassword(email.trim())) {
            is ApiResult.Ok -> { say(r.value); onDone() }
            is ApiResult.Err -> say(r.message)
        }
        busy(false)
    }

    fun resendVerify(email: String) = viewModelScope.launch {
        when (val r = repo.resendVerify(email.trim())) {
            is ApiResult.Ok -> say(r.value)
            is ApiResult.Err -> say(r.message)
        }
    }

    fun logout() = viewModelScope.launch {
        repo.logout()
        // Replacing the whole state, rather than copying it, discards account, plans, projects and
        // every detail field of the previous session.
        _state.value = UiState(loggedIn = false)
        _events.tryEmit(VmEvent.LoggedOut)
    }

    // ---- Home -------------------------------------------------------------

    fun loadHome() = viewModelScope.launch {
        // Failures from account and plans are ignored and the previous values stay in place; only
        // the projects result can log the user out or show an error.
        busy(true)
        (repo.account() as? ApiResult.Ok)?.let { ok -> _state.update { it.copy(account = ok.value) } }
        (repo.plans() as? ApiResult.Ok)?.let { ok -> _state.update { it.copy(plans = ok.value) } }
        when (val p = repo.projects()) {
            is ApiResult.Ok -> _state.update { it.copy(projects = p.value) }
            is ApiResult.Err -> if (p.status == 401) forceLoggedOut() else say(p.message)
        }
        busy(false)
    }

    /**
     * Unlike logout, this skips repo.logout and emits no LoggedOut event; it only clears stored
     * tokens and resets the state.
     */
    private fun forceLoggedOut() {
        repo.tokenStore.clear()
        _state.value = UiState(loggedIn = false)
    }

    fun createProject(name: String) = viewModelScope.launch {
        busy(true)
        when (val r = repo.createProject(name)) {
            is ApiResult.Ok -> { say("Project created."); loadHome() }
            is ApiResult.Err -> say(r.message)
        }
        busy(false)
    }

    // ---- Project detail ---------------------------------------------------

    fun openProject(id: String) = viewModelScope.launch {
        busy(true)
        // Cleared before the fetch so that a key shown for one project does not remain visible
        // after another project is opened.
        _state.update { it.copy(lastCreatedKey = null) }
        when (val r = repo.projectDetail(id)) {
            is ApiResult.Ok -> {
                val d = r.value
                _state.update {
                    it.copy(
                        detailProject = d.project,
                        detailKeys = d.keys,
                        detailUsage = d.usage,
                        detailEndpoint = d.publicEndpoint,
                    )
                }
            }
            is ApiResult.Err -> say(r.message)
        }
        busy(false)
    }

    fun createKey(projectId: String, label: String) = viewModelScope.launch {
        busy(true)
        when (val r = repo.createKey(projectId, label)) {
            // The reload clears the last created key, so the new one is stored after it.
            is ApiResult.Ok -> { openProject(projectId).join(); _state.update { it.copy(lastCreatedKey = r.value) } }
            is ApiResult.Err -> say(r.message)
        }
        busy(false)
    }

    fun revokeKey(projectId: String, keyId: String) = viewModelScope.launch {
        // No busy toggle here; the reload through openProject sets and clears busy on its own.
        when (val r = repo.revokeKey(projectId, keyId)) {
            is ApiResult.Ok -> openProject(projectId)
            is ApiResult.Err -> say(r.message)
        }
    }

    fun deleteProject(id: String, onDone: () -> Unit) = viewModelScope.launch {
        when (val r = repo.deleteProject(id)) {
            is ApiResult.Ok -> { say("Project deleted."); loadHome(); onDone() }
            is ApiResult.Err -> say(r.message)
        }
    }

    // ---- Payments ---------------------------------------------------------

    fun startCheckout(planCode: String) = viewModelScope.launch {
        busy(true)
        when (val r = repo.createOrder(planCode)) {
            is ApiResult.Ok -> _events.tryEmit(VmEvent.StartCheckout(r.value))
            is ApiResult.Err -> say(r.message)
        }
        busy(false)
    }

    fun onPaymentSuccess(orderId: String, paymentId: String, signature: String) =
        viewModelScope.launch {
            busy(true)
            // The three values from the checkout are passed unchanged to the repository for
            // verification.
            when (val r = repo.verifyPayment(orderId, paymentId, signature)) {
                is ApiResult.Ok -> { say("Payment successful — you're on the ${r.value.name ?: r.value.plan} plan."); loadHome() }
                is ApiResult.Err -> say(r.message)
            }
            busy(false)
        }

    /**
     * Only emits a message; the busy flag and state are left unchanged, since startCheckout has
     * already cleared busy.
     */
    fun onPaymentError(message: String) = say("Payment not completed: $message")
}
