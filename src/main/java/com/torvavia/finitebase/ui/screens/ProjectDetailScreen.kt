/*
 * Detail view of one project taken entirely from UiState. It shows the project's fields, its usage
 * counters, the public endpoint, the key just created and the key list, plus a form to create a
 * key and buttons to revoke keys or delete the project. Each section is drawn only when its
 * UiState value is non-null, so a partly loaded state still shows whatever has arrived. The screen
 * only reports intents through its callbacks. The reload after a revoke and the return to the list
 * after a delete happen elsewhere, as JobsTest observes.
 */
package com.torvavia.finitebase.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torvavia.finitebase.ui.UiState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectDetailScreen(
  state: UiState,
  onCreateKey: (String) -> Unit,
  onRevoke: (String) -> Unit,
  onDeleteProject: () -> Unit,
  onBack: () -> Unit,
  pad: PaddingValues
) {
  var label by rememberSaveable { mutableStateOf("") }
  // Null until the detail has loaded; the title then falls back to "Project" and the field block
  // below is skipped.
  val project = state.detailProject
  Column(Modifier.fillMaxSize().padding(pad)) {
    TopAppBar(
      title = { Text(project?.name ?: "Project") },
      navigationIcon = {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
      }
    )
    // A scrolling Column rather than a lazy list, so every key row is composed at once; padding
    // comes after verticalScroll and so scrolls with the content.
    Column(
      Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
      project?.let {
        Text("Region: ${it.region}")
        Text("Status: ${it.status}")
        Text("Engine project: ${it.engineProjectId}")
        // createdAt and suspendedReason are optional and get a line only when present; the reason
        // is tinted with the theme's error colour.
        it.createdAt?.let { created -> Text("Created: $created") }
        it.suspendedReason?.let { reason ->
          Text("Suspended: $reason", color = MaterialTheme.colorScheme.error)
        }
      }
      state.detailUsage?.let {
        Text("Usage", style = MaterialTheme.typography.titleMedium)
        // The raw byte count is shown with no unit conversion: storageBytes 2048 renders as
        // "Storage: 2048 bytes".
        Text("Storage: ${it.storageBytes} bytes")
        Text("Documents: ${it.documents}")
        Text("Requests: ${it.requests}")
        Text("Executions: ${it.executions}")
      }
      state.detailEndpoint?.let { Text("Public endpoint: $it") }
      // The only place a key's secret is drawn; the list below shows label and keyId alone, and
      // this card stays for as long as UiState keeps lastCreatedKey set.
      state.lastCreatedKey?.let {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
          Column(Modifier.padding(16.dp)) {
            Text("New key ${it.label}: ${it.keyId}")
            Text("Secret: ${it.secret}")
            Text("Copy it now: the secret is shown only once.", style = MaterialTheme.typography.bodySmall)
          }
        }
      }
      // The label is passed as typed, and this screen never clears the field after a key is
      // created.
      FormField("Key label", label) { label = it }
      Button(
        onClick = { onCreateKey(label) },
        enabled = !state.busy,
        modifier = Modifier.fillMaxWidth()
      ) { Text("Create key") }
      Text("API keys", style = MaterialTheme.typography.titleMedium)
      // Revoked keys get a red marker instead of a button, so they cannot be revoked again from
      // here. Revoke passes keyId, not id, which is why the test's route ends in keys/kid1/revoke.
      state.detailKeys.forEach { key ->
        Row(verticalAlignment = Alignment.CenterVertically) {
          Column(Modifier.weight(1f)) {
            Text(key.label)
            Text(key.keyId, style = MaterialTheme.typography.bodySmall)
          }
          if (key.revoked) Text("Revoked", color = MaterialTheme.colorScheme.error)
          else TextButton(onClick = { onRevoke(key.keyId) }, enabled = !state.busy) { Text("Revoke") }
        }
      }
      // Deletes with no confirmation step; state.busy is the only gate.
      OutlinedButton(
        onClick = onDeleteProject,
        enabled = !state.busy,
        modifier = Modifier.fillMaxWidth()
      ) { Text("Delete project") }
    }
  }
}
