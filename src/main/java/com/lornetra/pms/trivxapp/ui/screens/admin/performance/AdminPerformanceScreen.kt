/*
 * Shows each employee's attendance percentage for the month as a scrolling list with a tier label
 * and colour. The screen reads the view model's state flow and asks the view model to auto-refresh
 * when it enters composition. Pull-to-refresh calls the view model's refresh. Each state update
 * recomposes the list, which shows exactly one of four bodies: spinner, error, empty message or
 * rows. Each row turns its percentage into a tier through a fixed threshold table.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lornetra.pms.trivxapp.data.model.AdminEmployeePerformanceItem
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.LornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.LornetraDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.LornetraSuccess

/**
 * Team Performance screen — lists each employee's attendance percentage and tier.
 */
@Composable
fun AdminPerformanceScreen(
    onBack: () -> Unit,
    viewModel: AdminPerformanceViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()

    // The Unit key runs this effect once per entry into composition, not on every recomposition;
    // leaving and returning to the screen runs it again.
    LaunchedEffect(Unit) {
        viewModel.autoRefresh()
    }

    GlassBackdrop { hazeState ->
        LornetraPullToRefresh(
            isRefreshing = uiState.isRefreshing,
            onRefresh = viewModel::refresh
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 4.dp)) {
                        RoundIconButton(icon = Icons.Filled.ArrowBack, contentDescription = "Back", onClick = onBack)
                        Text("Team Performance", color = LornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 12.dp))
                    }
                }

                item { Spacer(Modifier.height(4.dp)) }

                // The branches are checked in priority order, so loading hides any error or stale
                // rows, and an error hides the rows even if the list is not empty.
                if (uiState.isLoading) {
                    item { Box(Modifier.fillMaxWidth().padding(32.dp), Alignment.Center) { CircularProgressIndicator(color = LornetraOrange) } }
                } else if (uiState.errorMessage != null) {
                    // The elvis only gives Text a non-null String; the branch has already checked
                    // errorMessage.
                    item { Text(uiState.errorMessage ?: "", color = LornetraDanger) }
                } else if (uiState.employees.isEmpty()) {
                    item { Box(Modifier.fillMaxWidth().padding(32.dp), Alignment.Center) { Text("No employee data for this month", color = LornetraGrayMid) } }
                } else {
                    // Keying rows by employee_id keeps each row's identity across refreshes;
                    // LazyColumn rejects duplicate keys, so ids must be unique within the list.
                    items(uiState.employees, key = { it.employee_id }) { emp ->
                        PerformanceRow(emp)
                    }
                }
            }
        }
    }
}

@Composable
private fun PerformanceRow(emp: AdminEmployeePerformanceItem) {
    val (tierLabel, tierColor) = performanceTier(emp.attendance_percentage)

    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // A null name shows the generic "Employee" label instead of nothing.
            Text(emp.employee_name ?: "Employee", color = LornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // For example, 18 present of 22 expected days in the Good tier reads "18/22 days •
            // Good".
            Text("${emp.present_days}/${emp.expected_working_days} days • $tierLabel", color = LornetraGrayMid, fontSize = 12.sp)
        }
        // Rounds to one decimal, so 87.46 shows as 87.5%; %% prints a literal percent sign, and
        // the default locale may use a comma as the decimal separator.
        Text(String.format("%.1f%%", emp.attendance_percentage), color = tierColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Thresholds are checked top-down with inclusive lower bounds: 90.0 is Excellent, 89.99 and 75.0
 * are Good, 60.0 is Average, and 59.9 is Needs Improvement. Negative values and NaN fail every
 * comparison and also fall to the last tier.
 */
private fun performanceTier(pct: Double): Pair<String, Color> = when {
    pct >= 90.0 -> "Excellent" to LornetraSuccess
    pct >= 75.0 -> "Good" to LornetraOrange
    pct >= 60.0 -> "Average" to LornetraOrangeDark
    else -> "Needs Improvement" to LornetraDanger
}
