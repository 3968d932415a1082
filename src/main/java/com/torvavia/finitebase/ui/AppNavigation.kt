/*
 * Wraps the app's screens in a Scaffold with one snackbar host and a NavHost, driven by a single
 * view model. Every screen reads the same collected state and reports user actions back to the
 * view model. Most navigation happens in the screen callbacks, some only after the view model's
 * completion callback fires. One-off events from the view model can show snackbars, hand an order
 * to the external checkout callback or force a return to login.
 */
package com.torvavia.finitebase.ui

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.torvavia.finitebase.data.OrderResponse
import com.torvavia.finitebase.ui.screens.BillingScreen
import com.torvavia.finitebase.ui.screens.ForgotPasswordScreen
import com.torvavia.finitebase.ui.screens.LoginScreen
import com.torvavia.finitebase.ui.screens.ProjectDetailScreen
import com.torvavia.finitebase.ui.screens.ProjectsScreen
import com.torvavia.finitebase.ui.screens.SignupScreen
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@Composable
fun AppRoot(vm: FiniteBaseViewModel, onCheckout: (OrderResponse) -> Unit) {
    val navController = rememberNavController()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Each screen gets this same state value, so any change to the view model's state recomposes
    // whichever screen is visible.
    val state by vm.state.collectAsState()

    // Keyed on Unit, so the collector starts once and lives as long as AppRoot stays in
    // composition.
    LaunchedEffect(Unit) {
        vm.events.collectLatest { ev ->
            when (ev) {
                is VmEvent.Message -> scope.launch { snackbar.showSnackbar(ev.text) }
                is VmEvent.StartCheckout -> onCheckout(ev.order)
                is VmEvent.LoggedOut -> {
                    // Popping up to 0 inclusively empties the whole back stack, so Back cannot
                    // return to screens that were reached while logged in.
                    navController.navigate(Routes.LOGIN) { popUpTo(0) { inclusive = true } }
                }
            }
        }
    }

    // The start destination depends on the login flag in the state at the moment of composition.
    val startDest = if (state.loggedIn) Routes.PROJECTS else Routes.LOGIN

    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        NavHost(
            navController = navController,
            startDestination = startDest,
        ) {
            composable(Routes.LOGIN) {
                LoginScreen(
                    state = state,
                    onLogin = { email, pw ->
                        vm.login(email, pw) { ok ->
                            if (ok) navController.navigate(Routes.PROJECTS) {
                                // Removes Login from the back stack, so Back from Projects leaves
                                // the app rather than showing the login form again.
                                popUpTo(Routes.LOGIN) { inclusive = true }
                            }
                        }
                    },
                    onGoSignup = { navController.navigate(Routes.SIGNUP) },
                    onGoForgot = { navController.navigate(Routes.FORGOT) },
                    onResendVerify = { email -> vm.resendVerify(email) },
                    pad = pad,
                )
            }
            composable(Routes.FORGOT) {
                ForgotPasswordScreen(
                    state = state,
                    onSend = { email -> vm.forgotPassword(email) { navController.popBackStack() } },
                    onBack = { navController.popBackStack() },
                    pad = pad,
                )
            }
            composable(Routes.SIGNUP) {
                SignupScreen(
                    state = state,
                    onSignup = { email, pw ->
                        vm.signup(email, pw) { ok ->
                            if (ok) navController.popBackStack()
                        }
                    },
                    onBack = { navController.popBackStack() },
                    pad = pad,
                )
            }
            composable(Routes.PROJECTS) {
                // Refresh home each time Projects is shown.
                LaunchedEffect(Unit) { vm.loadHome() }
                ProjectsScreen(
                    state = state,
                    onRefresh = { vm.loadHome() },
                    onCreate = { name -> vm.createProject(name) },
                    onOpen = { id ->
                        vm.openProject(id)
                        navController.navigate(Routes.projectDetail(id))
                    },
                    onBilling = { navController.navigate(Routes.BILLING) },
                    onLogout = { vm.logout() },
                    pad = pad,
                )
            }
            composable(Routes.BILLING) {
                BillingScreen(
                    state = state,
                    onSubscribe = { planCode -> vm.startCheckout(planCode) },
                    onBack = { navController.popBackStack() },
                    contentPadding = pad,
                )
            }
            composable(Routes.PROJECT_DETAIL) { backStack ->
                val projectId = backStack.arguments?.getString("id").orEmpty()
                ProjectDetailScreen(
                    state = state,
                    onCreateKey = { label -> vm.createKey(projectId, label) },
                    onRevoke = { keyId -> vm.revokeKey(projectId, keyId) },
                    onDeleteProject = { vm.deleteProject(projectId) { navController.popBackStack() } },
                    onBack = { navController.popBackStack() },
                    pad = pad,
                )
            }
        }
    }
}
