package com.torvavia.finitebase.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

/** A one-line text field of the forms; [hidden] masks what is typed, as for a password. */
@Composable
fun FormField(label: String, value: String, hidden: Boolean = false, onChange: (String) -> Unit) {
  OutlinedTextField(
    value = value,
    onValueChange = onChange,
    label = { Text(label) },
    singleLine = true,
    visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
    modifier = Modifier.fillMaxWidth()
  )
}
