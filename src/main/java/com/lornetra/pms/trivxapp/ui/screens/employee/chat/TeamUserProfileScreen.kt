/*
 * Shows another team member's profile in one scrolling list: a back row, a header with avatar,
 * name and role, then one status item chosen from loading, error or a details card. The view model
 * is asked to load the user when the screen first appears and again whenever userId changes, and
 * everything below is drawn from the uiState it exposes. Each header value prefers the loaded
 * profile and falls back to the caller's values, so the header is filled before and after the
 * load.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.util.formatDate

/**
 * A team member's profile. The name, picture and role the caller already has show while the full
 * profile loads.
 */
@Composable
fun TeamUserProfileScreen(
    userId: Int,
    fullName: String?,
    profilePicture: String?,
    role: String?,
    onBack: () -> Unit,
    viewModel: TeamUserProfileViewModel = viewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on userId, so the same screen instance reloads when it is shown for a different user
    // but not on every recomposition.
    LaunchedEffect(userId) { viewModel.load(userId) }
    val profile = uiState.profile

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                Text("Profile", color = lornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 12.dp))
            }
        }
        item {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // Each field falls back on its own, so a profile with no picture still shows the
                // caller's picture.
                SmallAvatar(profile?.profile_picture ?: profilePicture, profile?.name ?: fullName, 88.dp)
                Text(profile?.name ?: fullName ?: "Team Member", color = lornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 10.dp))
                // job_role wins over role, which wins over the caller's role; only the first
                // letter is raised, so "developer" shows as "Developer", and with all three null
                // the line is empty.
                Text((profile?.job_role ?: profile?.role ?: role)?.replaceFirstChar { it.uppercase() } ?: "", color = lornetraGrayMid, fontSize = 12.sp)
            }
        }
        when {
            // Loading is checked first and error second, so the details card shows only when
            // neither applies and a profile is present; the header above shows in every case.
            uiState.isLoading -> item { LoadingStateCard() }
            uiState.errorMessage != null -> item { Text(uiState.errorMessage ?: "", color = lornetraDanger) }
            profile != null -> item {
                SectionCard(title = "Details") {
                    // The username gets an "@" prefix; a null username stays null, so its row is
                    // skipped.
                    ProfileDetail("Username", profile.username?.let { "@$it" })
                    ProfileDetail("Email", profile.email)
                    ProfileDetail("Phone", profile.phone)
                    ProfileDetail("Role", profile.role?.replaceFirstChar { it.uppercase() })
                    ProfileDetail("Member since", profile.created_at?.let(::formatDate))
                }
            }
        }
    }
}

/** One label and value line; a missing value leaves the line out. */
@Composable
private fun ProfileDetail(label: String, value: String?) {
    // Both null and blank values skip the row, so the Details card can end up with no rows at all.
    if (value.isNullOrBlank()) return
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        // The weight makes the label take the spare width and pushes the value to the row's end.
        Text(label, color = lornetraGrayMid, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, color = lornetraDark, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
