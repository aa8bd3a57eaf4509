package com.lornetra.pms.trivxapp.ui.screens.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.ui.theme.LornetraDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrangeDark
import kotlinx.coroutines.CoroutineScope

// Remembers the chosen wallet form and switches to the wallet tab.
private fun onWalletFormSelected(
    pendingWalletForm: MutableState<String?>,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<Int?>,
    selectedTab: MutableIntState,
    form: String,
) {
    // goToTab is not handed pendingWalletForm, so the form set here survives the switch to tab 3.
    pendingWalletForm.value = form
    goToTab(
        pagerState, coroutineScope, showNotifications, showUpdates, showProjects, showProfile,
        showMyProducts, showProposals, showMoreSheet, pendingInvoiceId, selectedTab, 3,
    )
}

private fun openProfileSheet(showProfile: MutableState<Boolean>) {
    showProfile.value = true
}

private fun openMyProductsSheet(showMyProducts: MutableState<Boolean>) {
    showMyProducts.value = true
}

private fun openProposalsSheet(showProposals: MutableState<Boolean>) {
    showProposals.value = true
}

// Switches to the invoices tab first, then sets the invoice to open there.
private fun onInvoiceSelected(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<Int?>,
    selectedTab: MutableIntState,
    id: Int,
) {
    goToTab(
        pagerState, coroutineScope, showNotifications, showUpdates, showProjects, showProfile,
        showMyProducts, showProposals, showMoreSheet, pendingInvoiceId, selectedTab, 2,
    )
    // goToTab is handed this same state, so the id is written only after it returns; whatever
    // goToTab does to pendingInvoiceId comes first, and this id is the final value.
    pendingInvoiceId.value = id
}

private fun onProjectSelected(
    pendingProjectId: MutableState<Int?>,
    showProjects: MutableState<Boolean>,
    id: Int,
) {
    // The id is stored before the sheet is shown, so the sheet has the project to open as soon as
    // it appears.
    pendingProjectId.value = id
    showProjects.value = true
}

private fun onMoreSheetDismissed(showMoreSheet: MutableState<Boolean>) {
    showMoreSheet.value = false
}

@Composable
private fun StoreMenuSheetContent(context: Context, onDismiss: () -> Unit) {
    // The two paddings add up, giving 4dp on top and 4 + 16 = 20dp at the bottom.
    Column(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp).padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        storeMenuOptions.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The sheet is closed before the launch, so it is gone whether or not an
                        // app opens the link.
                        onDismiss()
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
                    }
                    .padding(horizontal = 12.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative; the label text next to it carries the meaning for screen
                // readers.
                Icon(item.icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = LornetraOrangeDark)
                Text(
                    item.label,
                    modifier = Modifier.weight(1f).padding(start = 16.dp),
                    color = LornetraDark,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                )
                // The chevron only hints that the row opens a link, so it has no description
                // either.
                Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = LornetraGrayMid)
            }
        }
    }
}
