package com.lornetra.pms.trivxapp.ui.screens.myproducts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.data.model.MyProductItem
import com.lornetra.pms.trivxapp.ui.theme.LornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.LornetraDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrangeDark
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate

// A single product row: type icon, name, status, renewal date, amount and the renew toggle.
@Composable
private fun ProductRow(
    product: MyProductItem,
    isExpanded: Boolean,
    onToggle: () -> Unit
) {
    Column(
        modifier  = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp)
    ) {
        // Header row
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The tile uses the type colour at 12% alpha behind the icon, which is drawn at full
            // strength.
            Box(
                modifier = Modifier.background(productTypeColor(product.product_type).copy(0.12f), RoundedCornerShape(10.dp)).padding(10.dp)
            ) { Icon(productTypeIcon(product.product_type), null, tint = productTypeColor(product.product_type), modifier = Modifier.padding(0.dp)) }
            // weight(1f) gives this column the leftover width, so a long name ellipsizes instead
            // of pushing the amount column off the row.
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(
                    buildString {
                        // A null name becomes empty, so a domain-only row reads " · example.com"
                        // with a leading separator.
                        append(product.product_name ?: "")
                        if (product.domain_name != null) append(" · ${product.domain_name}")
                    },
                    color = LornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
                Row(modifier = Modifier.padding(top = 3.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only the first character is uppercased: "active" becomes "Active", and an
                    // empty status stays empty.
                    Text(product.status.replaceFirstChar { it.uppercase() }, color = statusColor(product.status), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    // The renewal text appears only when expires_at is set. Any renewal_urgency
                    // other than the two listed, including null, is shown in grey.
                    if (product.expires_at != null) {
                        Text(
                            "· Renews ${formatDate(product.expires_at)}",
                            color = when (product.renewal_urgency) {
                                "expired"  -> LornetraDanger
                                "due_soon" -> LornetraOrangeDark
                                else       -> LornetraGrayMid
                            },
                            fontSize = 11.sp
                        )
                    }
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                // The figure shown is amount plus setup_fee, not amount alone, so 10.00 with a
                // 5.00 setup fee shows 15.00.
                Text(formatCurrency(product.amount + product.setup_fee), color = LornetraDark, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                if (product.is_renewable) {
                    // The same tap toggles both ways, with the label following isExpanded. Rows
                    // that are not renewable get no toggle at all.
                    Text(
                        text     = if (isExpanded) "Cancel" else "Renew",
                        color    = LornetraOrange,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(top = 4.dp).clickable(onClick = onToggle)
                    )
                }
            }
        }
    }
}
