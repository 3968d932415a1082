/*
 * Login form with email and password held in saveable local state. "Log in" passes both values to
 * onLogin. Three text buttons lead to signup, to the reset screen, or resend the verification
 * email for whatever is typed in the email field. Log in and resend are disabled while state.busy
 * is true; the two navigation links stay enabled, so the user can leave the screen during a
 * request.
 */
package com.torvavia.finitebase.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torvavia.finitebase.ui.UiState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(
  state: UiState,
  onLogin: (String, String) -> Unit,
  onGoSignup: () -> Unit,
  onGoForgot: () -> Unit,
  onResendVerify: (String) -> Unit,
  pad: PaddingValues
) {
  var email by rememberSaveable { mutableStateOf("") }
  var password by rememberSaveable { mutableStateOf("") }
  Column(Modifier.fillMaxSize().padding(pad)) {
    TopAppBar(title = { Text("Log in to FiniteBase") })
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      FormField("Email", email) { email = it }
      // hidden only masks the display through PasswordVisualTransformation; password still holds
      // and passes on the plain text.
      FormField("Password", password, hidden = true) { password = it }
      Button(
        onClick = { onLogin(email, password) },
        enabled = !state.busy,
        modifier = Modifier.fillMaxWidth()
      ) { Text("Log in") }
      TextButton(onClick = onGoSignup) { Text("Create an account") }
      TextButton(onClick = onGoForgot) { Text("Forgot password?") }
      // Reuses the login email field rather than a separate input; the resend test types a leading
      // space and expects the body without it, so trimming happens after this callback.
      TextButton(onClick = { onResendVerify(email) }, enabled = !state.busy) {
        Text("Resend verification email")
      }
    }
  }
}
