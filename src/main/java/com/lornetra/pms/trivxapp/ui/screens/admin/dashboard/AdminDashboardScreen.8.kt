package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.data.model.AdminInvoiceSummary
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.util.formatCurrency

// Draws the invoice totals inside a section card: a row with the total invoice
// count on the left and the outstanding amount and count on the right.
@Composable
private fun InvoiceSummaryContent(invoiceSummary: AdminInvoiceSummary) {
    // SpaceBetween pins the two columns to opposite edges, and Top alignment keeps their first
    // lines level even though the headline sizes differ (20sp vs 16sp).
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            // Plain toString means large counts get no digit grouping.
            Text(
                text = invoiceSummary.total_count.toString(),
                color = lornetraDark,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Text("Total Invoices", color = lornetraGrayMid, fontSize = 11.sp)
        }
        // End alignment keeps the amount and its caption flush right, whatever their widths.
        Column(horizontalAlignment = Alignment.End) {
            // The danger colour marks money still owed.
            Text(
                text = formatCurrency(invoiceSummary.outstanding_amount),
                color = lornetraDanger,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "${invoiceSummary.outstanding_count} outstanding",
                color = lornetraGrayMid,
                fontSize = 11.sp
            )
        }
    }
}
