/*
 * Home screen. The top bar refreshes the list, opens the plans, or logs out. A lazy list below
 * shows the account's email and plan usage, a name field with a create button, and then one
 * clickable card per project. A card passes the project's id, not its name, to onOpen. Refresh and
 * create are disabled while busy; plans and logout stay enabled.
 */
package com.torvavia.finitebase.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
fun ProjectsScreen(
  state: UiState,
  onRefresh: () -> Unit,
  onCreate: (String) -> Unit,
  onOpen: (String) -> Unit,
  onBilling: () -> Unit,
  onLogout: () -> Unit,
  pad: PaddingValues
) {
  // Saveable and local to the screen; nothing here clears it after a create.
  var name by rememberSaveable { mutableStateOf("") }
  Column(Modifier.fillMaxSize().padding(pad)) {
    TopAppBar(
      title = { Text("Projects") },
      actions = {
        IconButton(onClick = onRefresh, enabled = !state.busy) { Icon(Icons.Filled.Refresh, "Refresh") }
        IconButton(onClick = onBilling) { Icon(Icons.Filled.ShoppingCart, "Plans") }
        IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.ExitToApp, "Log out") }
      }
    )
    LazyColumn(
      modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
      // Both lines wait for the account to load. With the tests' account (plan Free, projectCount
      // 1, maxProjects 3), the usage line reads "Free plan • 1 of 3 projects used".
      item {
        state.account?.user?.let { Text(it.email, style = MaterialTheme.typography.titleMedium) }
        state.account?.subscription?.let {
          Text("${it.name} plan • ${it.projectCount} of ${it.maxProjects} projects used")
        }
      }
      // Holding the field in its own item keeps the name state outside the list's recomposition of
      // project rows.
      item { FormField("Project name", name) { name = it } }
      item {
        Button(
          onClick = { onCreate(name) },
          enabled = !state.busy,
          modifier = Modifier.fillMaxWidth()
        ) { Text("Create project") }
      }
      // No key is given, so rows are tracked by position. Each card shows the name over "region •
      // status", e.g. "ap-south-1 • active".
      items(state.projects) { project ->
        Card(onClick = { onOpen(project.id) }, modifier = Modifier.fillMaxWidth()) {
          Column(Modifier.padding(16.dp)) {
            Text(project.name, style = MaterialTheme.typography.titleMedium)
            Text("${project.region} • ${project.status}", style = MaterialTheme.typography.bodyMedium)
          }
        }
      }
    }
  }
}
