package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.layout.Arrangement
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
import com.lornetra.pms.trivxapp.data.model.AdminDashboardTransactionPreview
import com.lornetra.pms.trivxapp.ui.theme.GreetingHeader
import com.lornetra.pms.trivxapp.ui.theme.LornetraDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraGrayMid
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.walletAmountPrefix
import com.lornetra.pms.trivxapp.util.walletDirectionColor

/** First character of [text], uppercased. */
private fun initialOf(text: String): CharSequence = text.first().toString().uppercase()

@Composable
private fun greetingHeaderContent(
    name: String,
    initials: String,
    pictureUrl: String?,
    onBellClick: () -> Unit,
    onProfileClick: () -> Unit
) {
    GreetingHeader(
        name = name,
        // Falls back to "A" when no initials could be built
        initials = initials.ifBlank { "A" },
        pictureUrl = pictureUrl,
        onBellClick = onBellClick,
        onProfileClick = onProfileClick
    )
}

/**
 * Each helper passes a fixed tab index (1, 2 or 3) to the callback.
 */
private fun navigateToTab1(onNavigateTab: (Int) -> Unit) { onNavigateTab(1) }

private fun navigateToTab2(onNavigateTab: (Int) -> Unit) { onNavigateTab(2) }

private fun navigateToTab3(onNavigateTab: (Int) -> Unit) { onNavigateTab(3) }

@Composable
private fun ColumnScope.recentTransactionsSection(
    uiState: AdminDashboardUiState
) {
    // An empty list shows a single placeholder line instead of rows, so the section never renders
    // blank.
    if (uiState.recentTransactions.isEmpty()) {
        Text(text = "No transactions yet.", color = LornetraGrayMid, fontSize = 12.sp)
    } else {
        // Every preview is composed eagerly, in list order, with no scrolling or cap applied here.
        uiState.recentTransactions.forEach { row: AdminDashboardTransactionPreview ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    // A null label falls back to "Transaction" so every row still has a title.
                    Text(
                        text = row.label ?: "Transaction",
                        color = LornetraDark,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        text = formatDate(row.transaction_date),
                        color = LornetraGrayMid,
                        fontSize = 11.sp
                    )
                }
                // The sign prefix and the colour both come from the same direction value, so a
                // row's sign and tint always agree; the amount itself is formatted without regard
                // to direction.
                Text(
                    text = walletAmountPrefix(row.direction) + formatCurrency(row.amount),
                    color = walletDirectionColor(row.direction),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
