package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.data.model.AdminPerformanceHighlight
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.util.formatDate

// Section card content: attendance summary row shown on the admin home tab.
@Composable
private fun ColumnScope.AdminHomeTabAttendanceSummary(performance: AdminPerformanceHighlight) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Shows one decimal, so 82.46 renders as "82.5%"; format uses the default locale, so the
        // separator may be a comma. Exactly 75.0 still counts as success colour; anything lower
        // turns orange.
        Text(
            text = "%.1f%%".format(performance.avg_attendance_percentage),
            color = if (performance.avg_attendance_percentage >= 75.0) lornetraSuccess else lornetraOrangeDark,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold
        )
        Column(modifier = Modifier.padding(start = 12.dp)) {
            Text("Average attendance", color = lornetraGrayMid, fontSize = 12.sp)
            Text(
                "${performance.employee_count} employees this month",
                color = lornetraGrayMid,
                fontSize = 11.sp
            )
        }
    }
}

@Composable
private fun ColumnScope.AdminHomeTabRecentUpdates(uiState: AdminDashboardUiState) {
    // An empty list shows a placeholder instead of leaving the card blank.
    if (uiState.recentUpdates.isEmpty()) {
        Text("No updates posted yet.", color = lornetraGrayMid, fontSize = 12.sp)
    } else {
        // Renders every entry in list order, with no cap on count.
        uiState.recentUpdates.forEach { update ->
            Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                // A null title falls back to "Update".
                Text(
                    text = update.title ?: "Update",
                    color = lornetraDark,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
                // A null client_name leaves an empty prefix, so the line starts with " • "
                // followed by the date.
                Text(
                    text = "${update.client_name ?: ""} • ${formatDate(update.update_date)}",
                    color = lornetraGrayMid,
                    fontSize = 11.sp
                )
            }
        }
    }
}
