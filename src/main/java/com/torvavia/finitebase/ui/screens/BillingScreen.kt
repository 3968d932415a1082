/*
 * Renders a plan picker from a UiState. BillingScreen reads the account's current plan and payment
 * mode, falling back to "free" and "demo" when either is missing. It shows a header for the
 * billing mode and lists each plan in state.plans as a PlanCard. BillingScreen decides for each
 * card whether it is current and whether it can be bought, and PlanCard only draws the matching
 * label or button. A tap passes the plan's code up through onSubscribe, and the one busy flag
 * disables every subscribe button at once.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torvavia.finitebase.data.Plan
import com.torvavia.finitebase.ui.UiState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BillingScreen(
  state: UiState,
  onSubscribe: (String) -> Unit,
  onBack: () -> Unit,
  contentPadding: PaddingValues
) {
  // With no account or subscription, any plan whose code is "free" is shown as the current one.
  val currentPlan = state.account?.subscription?.plan ?: "free"
  // Any mode other than exactly "razorpay", including a missing account, shows the admin-approval
  // text and gives no card a subscribe button.
  val paymentMode = state.account?.paymentMode ?: "demo"
  Column(Modifier.fillMaxSize().padding(contentPadding)) {
    TopAppBar(
      title = { Text("Choose a plan") },
      navigationIcon = {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
      }
    )
    Text(
      if (paymentMode == "razorpay")
        "Pick a plan and pay securely with Razorpay. Your plan activates instantly."
      else
        "This deployment is in demo billing mode; upgrades are approved by an admin.",
      Modifier.padding(16.dp),
      style = MaterialTheme.typography.bodyMedium
    )
    LazyColumn(
      modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
      // Example: in "razorpay" mode with current plan "free", a plan priced 499 with another code
      // gets a button, and tapping it sends that plan's code, not the Plan object.
      items(state.plans) { plan ->
        PlanCard(
          plan = plan,
          isCurrent = plan.code == currentPlan,
          busy = state.busy,
          // Only paid plans other than the current one can be bought, and only through Razorpay
          canSubscribe = paymentMode == "razorpay" && plan.priceInr > 0 && plan.code != currentPlan,
          onSubscribe = { onSubscribe(plan.code) }
        )
      }
    }
  }
}

@Composable
private fun PlanCard(
  plan: Plan,
  isCurrent: Boolean,
  busy: Boolean,
  canSubscribe: Boolean,
  onSubscribe: () -> Unit
) {
  Card(
    modifier = Modifier.fillMaxWidth(),
    colors = if (isCurrent) CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    else CardDefaults.cardColors()
  ) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
      Text(plan.name, style = MaterialTheme.typography.titleLarge)
      // A price of 0 shows "Free", and 499 shows "₹499/month".
      Text(
        if (plan.priceInr == 0) "Free" else "₹${plan.priceInr}/month",
        style = MaterialTheme.typography.headlineSmall,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Medium
      )
      // Example: maxProjects 3 with maxStorageGb 10 gives "Up to 3 project(s) • 10 GB storage",
      // and a null maxStorageGb leaves just "Up to 3 project(s)".
      Text(
        "Up to ${plan.maxProjects} project(s)" +
          (plan.maxStorageGb?.let { " • $it GB storage" } ?: ""),
        style = MaterialTheme.typography.bodyMedium
      )
      // isCurrent is checked first so the current plan always shows its label, and when neither
      // flag holds the card shows no action at all.
      when {
        isCurrent -> Text(
          "Current plan",
          color = MaterialTheme.colorScheme.primary,
          style = MaterialTheme.typography.labelLarge
        )
        // While busy is true the button stays visible but cannot be tapped.
        canSubscribe -> Button(
          onClick = onSubscribe,
          enabled = !busy,
          modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        ) { Text("Subscribe — ₹${plan.priceInr}") }
      }
    }
  }
}
