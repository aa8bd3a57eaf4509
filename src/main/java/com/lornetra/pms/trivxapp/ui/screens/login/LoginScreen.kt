/*
 * Signs a user in with username or email and password, and reports the resulting role. The typed
 * values are held in rememberSaveable state and sent to viewModel.login when the button is tapped.
 * While isLoading is true, the button is disabled and shows a spinner instead of its label, and
 * any errorMessage appears above it. An effect keyed on loggedInRole passes a non-null role to
 * onLoggedIn, which makes that state value the only route out of this screen.
 */
package com.lornetra.pms.trivxapp.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.ui.theme.lornetraBg
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeLight
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape

/**
 * Sign-in with username or email and password; [onLoggedIn] receives the signed-in user's role.
 */
@Composable
fun LoginScreen(
    onLoggedIn: (role: String) -> Unit,
    viewModel: LoginViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the typed username and password across activity recreation, the
    // password included.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    // The effect reruns only when the role value changes, so a recomposition with the same role
    // does not call onLoggedIn again. A null role calls nothing.
    LaunchedEffect(uiState.loggedInRole) {
        uiState.loggedInRole?.let(onLoggedIn)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(lornetraBg)
            .padding(horizontal = 28.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 72dp circle holds a 30dp lock icon. The icon has a null contentDescription, so
            // screen readers skip it.
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .background(lornetraOrangeLight, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.Lock, contentDescription = null, tint = lornetraOrangeDark, modifier = Modifier.size(30.dp))
            }
            Text("Welcome to Lornetra", color = lornetraDark, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
            Text("Sign in to continue", color = lornetraGrayMid, fontSize = 13.sp)
            // The email keyboard type only changes the on-screen keyboard; the field still accepts
            // plain usernames.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text("Username or email") },
                singleLine = true,
                shape = lornetraShape,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth()
            )
            // PasswordVisualTransformation only masks what is drawn; the password state holds the
            // plain text.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Password") },
                singleLine = true,
                shape = lornetraShape,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth()
            )
            uiState.errorMessage?.let { Text(it, color = lornetraDanger, fontSize = 13.sp) }
            // The values are passed to login untrimmed. Disabling the button while loading stops
            // repeated login calls from extra taps.
            Button(
                onClick = { viewModel.login(username, password) },
                enabled = !uiState.isLoading,
                shape = lornetraShape,
                colors = ButtonDefaults.buttonColors(containerColor = lornetraOrange, contentColor = Color.White),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
            ) {
                // The fixed 50dp height keeps the button the same size when the spinner replaces
                // the label.
                if (uiState.isLoading) {
                    CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
                } else {
                    Text("Sign In", fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
