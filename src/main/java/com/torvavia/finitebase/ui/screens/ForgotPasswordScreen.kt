/*
 * Reset-password form: a top bar with a back arrow, one email field and a send button. The email
 * lives in rememberSaveable state local to the screen, so it survives recreation and reaches the
 * ViewModel only through onSend. The button is disabled while state.busy is set, which blocks a
 * second request while one runs. Showing the result and returning to login are left to the caller,
 * as the forgot-password test sees the server's message and the login title afterwards.
 */
package com.torvavia.finitebase.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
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
fun ForgotPasswordScreen(
  state: UiState,
  onSend: (String) -> Unit,
  onBack: () -> Unit,
  pad: PaddingValues
) {
  // Kept in the composable, not in UiState; leaving this screen and coming back starts the field
  // empty again.
  var email by rememberSaveable { mutableStateOf("") }
  Column(Modifier.fillMaxSize().padding(pad)) {
    TopAppBar(
      title = { Text("Reset your password") },
      navigationIcon = {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
      }
    )
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      FormField("Email", email) { email = it }
      // The text is passed exactly as typed; this screen does no trimming or validation.
      Button(
        onClick = { onSend(email) },
        enabled = !state.busy,
        modifier = Modifier.fillMaxWidth()
      ) { Text("Send reset link") }
    }
  }
}
