/*
 * Shows the client's proposals and lets one be signed or declined. The view model's state picks
 * the view: an open ProposalDetail, a spinner, an error, or the pull-to-refresh list whose rows
 * call openDetail. The detail view renders sections, line items, totals, packages and response
 * status. When the proposal can be answered it adds a form. Accept renders the finger-drawn
 * strokes to a PNG and passes it as a base64 data URL, together with the signer's name. Decline
 * passes the typed reason.
 */
package com.lornetra.pms.trivxapp.ui.screens.proposals

import android.graphics.Bitmap
import android.graphics.Paint
import android.util.Base64
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.ProposalDetail
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateText
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.lornetraCardTint
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.invoiceStatusColor
import com.lornetra.pms.trivxapp.util.statusLabel
import dev.chrisbanes.haze.HazeState
import java.io.ByteArrayOutputStream

/** The client's proposals; a tapped one opens its detail, where it can be signed or declined. */
@Composable
fun ProposalsScreen(onBack: () -> Unit, viewModel: ProposalsViewModel = viewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so autoRefresh starts once per entry into composition.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }

    GlassBackdrop { hazeState ->
        val detail = uiState.selectedDetail
        when {
            // The open proposal comes first, so answering it never drops back to the list.
            detail != null -> ProposalDetailContent(
                detail = detail,
                uiState = uiState,
                hazeState = hazeState,
                onBack = viewModel::closeDetail,
                onAccept = viewModel::accept,
                onDecline = viewModel::decline,
            )
            // The detail fetch shares the full-screen spinner with the list load, so the list is
            // hidden while a detail loads.
            uiState.isLoadingDetail || uiState.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
            uiState.errorMessage != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(uiState.errorMessage!!, color = lornetraDanger)
            }
            else -> LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = viewModel::refresh) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item { ProposalsHeader("Proposals", onBack) }
                    // A failed detail fetch shows its message above the list. errorMessage, by
                    // contrast, replaces the whole list.
                    uiState.detailError?.let { item { Text(it, color = lornetraDanger, fontSize = 13.sp) } }
                    item {
                        SectionCard(hazeState = hazeState) {
                            if (uiState.proposals.isEmpty()) EmptyStateText("No proposals yet.")
                            // Amounts use each proposal's own currency_code. The subtitle drops
                            // null and blank parts before joining, and a tap asks the view model
                            // for that proposal's detail by id.
                            uiState.proposals.forEach { p ->
                                ActivityRow(
                                    icon = Icons.Filled.Description,
                                    title = p.title ?: "Proposal",
                                    subtitle = listOfNotNull(p.proposal_number, p.project_name, formatDate(p.issue_date))
                                        .filter { it.isNotBlank() }.joinToString(" • "),
                                    trailing = formatCurrency(p.total_amount, p.currency_code),
                                    trailingColor = invoiceStatusColor(p.status),
                                    trailingSub = statusLabel(p.status),
                                    onClick = { viewModel.openDetail(p.id) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared by the list and the detail view. In the detail, Back calls closeDetail rather than
 * leaving the screen.
 */
@Composable
private fun ProposalsHeader(title: String, onBack: () -> Unit) {
    Row(modifier = Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        RoundIconButton(icon = Icons.Filled.ArrowBack, contentDescription = "Back", onClick = onBack)
        Text(
            text = title,
            color = lornetraDark,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 12.dp),
        )
    }
}

/** Label left, value right. */
@Composable
private fun AmountRow(label: String, value: String, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = lornetraGrayMid, fontSize = 13.sp)
        Text(value, color = lornetraDark, fontSize = 13.sp, fontWeight = if (bold) FontWeight.Bold else FontWeight.Medium)
    }
}

@Composable
private fun ProposalDetailContent(
    detail: ProposalDetail,
    uiState: ProposalsUiState,
    hazeState: HazeState,
    onBack: () -> Unit,
    onAccept: (signerName: String, signatureDataUrl: String) -> Unit,
    onDecline: (reason: String) -> Unit,
) {
    // This one currency code formats every amount in the detail, line items and packages included.
    val currency = detail.currency_code
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { ProposalsHeader(detail.title ?: "Proposal", onBack) }
        item {
            SectionCard(title = detail.proposal_number, hazeState = hazeState) {
                // Project and intro are skipped when null or blank, while Issued and Valid until
                // always show.
                AmountRow("Status", statusLabel(detail.status))
                if (!detail.project_name.isNullOrBlank()) AmountRow("Project", detail.project_name)
                AmountRow("Issued", formatDate(detail.issue_date))
                AmountRow("Valid until", formatDate(detail.valid_until))
                if (!detail.intro_text.isNullOrBlank()) Text(detail.intro_text, color = lornetraDark, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
            }
        }
        // Keys are prefixed with "section" and "package" so that a section and a package with the
        // same id do not collide. LazyColumn keys must be unique across the whole list.
        items(detail.sections.orEmpty(), key = { "section${it.id}" }) { section ->
            SectionCard(title = section.title, hazeState = hazeState) {
                Text(section.body_text.orEmpty(), color = lornetraDark, fontSize = 13.sp)
            }
        }
        item {
            SectionCard(title = "Items", hazeState = hazeState) {
                // Each subtitle reads as quantity × formatted unit price, for example "2 × "
                // followed by the formatted 50.00. The trailing amount is line_total as given, not
                // recomputed here.
                detail.items.orEmpty().forEach { line ->
                    ActivityRow(
                        icon = Icons.Filled.Description,
                        title = line.title ?: "Item",
                        subtitle = "${line.quantity} × ${formatCurrency(line.unit_price, currency)}",
                        trailing = formatCurrency(line.line_total, currency),
                    )
                }
                AmountRow("Subtotal", formatCurrency(detail.subtotal_amount, currency))
                // Discount and tax rows appear only when above zero, and the discount gets a
                // leading minus. The total is read from detail, not summed from the rows above.
                if (detail.discount_amount > 0) AmountRow("Discount", "-${formatCurrency(detail.discount_amount, currency)}")
                if (detail.tax_amount > 0) AmountRow("Tax", formatCurrency(detail.tax_amount, currency))
                AmountRow("Total", formatCurrency(detail.total_amount, currency), bold = true)
            }
        }
        items(detail.packages.orEmpty(), key = { "package${it.id}" }) { pkg ->
            SectionCard(title = pkg.name, actionLabel = formatCurrency(pkg.price, currency), hazeState = hazeState) {
                if (!pkg.description.isNullOrBlank()) Text(pkg.description, color = lornetraDark, fontSize = 13.sp)
                // Feature text is split into lines and blank lines are dropped; each remaining
                // line shows as a bullet. A null features_text shows nothing.
                pkg.features_text?.lines()?.filter { it.isNotBlank() }?.forEach { Text("• $it", color = lornetraGrayMid, fontSize = 12.sp) }
            }
        }
        if (!detail.notes.isNullOrBlank()) {
            item { SectionCard(title = "Notes", hazeState = hazeState) { Text(detail.notes, color = lornetraDark, fontSize = 13.sp) } }
        }
        // The signed line depends only on signer_name being non-null, not on status.
        if (detail.signer_name != null) {
            item { Text("Signed by ${detail.signer_name} on ${formatDate(detail.signed_at)}", color = lornetraSuccess, fontSize = 13.sp) }
        }
        if (!detail.decline_reason.isNullOrBlank()) {
            item { Text("Declined: ${detail.decline_reason}", color = lornetraDanger, fontSize = 13.sp) }
        }
        // Success and error messages from the last response appear just above the form.
        uiState.responseSuccess?.let { item { Text(it, color = lornetraSuccess, fontSize = 13.sp) } }
        uiState.responseError?.let { item { Text(it, color = lornetraDanger, fontSize = 13.sp) } }
        // When can_respond is false the detail is read-only, with no form.
        if (detail.can_respond) {
            item { RespondForm(uiState.isSubmittingResponse, hazeState, onAccept, onDecline) }
        }
    }
}

/** Accept with a typed name and a drawn signature, or decline with a reason. */
@Composable
private fun RespondForm(
    isSubmitting: Boolean,
    hazeState: HazeState,
    onAccept: (signerName: String, signatureDataUrl: String) -> Unit,
    onDecline: (reason: String) -> Unit,
) {
    var signerName by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    // Each stroke is the list of points one drag went through.
    val strokes = remember { mutableStateListOf<List<Offset>>() }
    // The pad's pixel size is kept for signatureDataUrl. It stays 0×0 until the first layout,
    // which yields an empty signature.
    var padSize by remember { mutableStateOf(IntSize(0, 0)) }

    SectionCard(title = "Accept and sign", hazeState = hazeState) {
        OutlinedTextField(
            value = signerName, onValueChange = { signerName = it }, label = { Text("Your full name") },
            modifier = Modifier.fillMaxWidth(), singleLine = true, shape = lornetraShape,
        )
        Text("Draw your signature", color = lornetraGrayMid, fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp, bottom = 6.dp))
        Canvas(
            Modifier.fillMaxWidth().height(140.dp).background(lornetraCardTint, lornetraShape).semantics { contentDescription = "Signature pad" }
                .onSizeChanged { padSize = it }
                .pointerInput(Unit) {
                    // A drag start opens a new stroke, and each move replaces the last stroke with
                    // a copy plus the new point. Assigning by index is a state write, so the
                    // Canvas redraws. The Unit key sets up the detector once.
                    detectDragGestures(
                        onDragStart = { strokes.add(listOf(it)) },
                        onDrag = { change, _ -> strokes[strokes.lastIndex] = strokes.last() + change.position },
                    )
                },
        ) {
            // Consecutive points are joined by 4px round-capped lines. A single-point stroke from
            // a tap draws nothing, because zipWithNext gives no pairs.
            strokes.forEach { stroke ->
                stroke.zipWithNext { a, b -> drawLine(Color.Black, a, b, strokeWidth = 4f, cap = StrokeCap.Round) }
            }
        }
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Clear empties only the strokes; the typed name is kept.
            OutlinedButton(onClick = { strokes.clear() }, modifier = Modifier.weight(1f), shape = lornetraShape) { Text("Clear") }
            // Nothing here blocks Accept on an empty name or an empty pad. The trimmed name and
            // the data URL, which is empty with no strokes, are passed as they are.
            Button(
                onClick = { onAccept(signerName.trim(), signatureDataUrl(strokes, padSize)) },
                enabled = !isSubmitting,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = lornetraSuccess, contentColor = Color.White),
                shape = lornetraShape,
            ) { Text("Accept") }
        }
    }
    // The decline card sits after the accept card, wrapped in a Box for its top spacing.
    Box(Modifier.padding(top = 10.dp)) {
        SectionCard(title = "Decline", hazeState = hazeState) {
            OutlinedTextField(
                value = reason, onValueChange = { reason = it }, label = { Text("Reason") },
                modifier = Modifier.fillMaxWidth(), shape = lornetraShape,
            )
            // The trimmed reason is sent even when empty. Both buttons are disabled together while
            // isSubmitting.
            Button(
                onClick = { onDecline(reason.trim()) },
                enabled = !isSubmitting,
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = lornetraDanger, contentColor = Color.White),
                shape = lornetraShape,
            ) { Text("Decline") }
        }
    }
}

/** The strokes drawn black on white as a PNG data URL; empty when nothing was drawn. */
private fun signatureDataUrl(strokes: List<List<Offset>>, size: IntSize): String {
    // Only no strokes at all, or a pad not yet laid out, gives an empty string. Tap-only strokes
    // pass this check and produce a plain white PNG.
    if (strokes.isEmpty() || size.width <= 0 || size.height <= 0) return ""
    // The bitmap matches the pad's pixel size, and pointer positions are in the pad's pixels, so
    // the points map one to one.
    val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    // White is filled first because a new ARGB_8888 bitmap starts transparent.
    canvas.drawColor(android.graphics.Color.WHITE)
    // The same 4px width and round cap as on screen, so the image matches what was drawn.
    val paint = Paint().apply { color = android.graphics.Color.BLACK; strokeWidth = 4f; strokeCap = Paint.Cap.ROUND }
    strokes.forEach { stroke -> stroke.zipWithNext { a, b -> canvas.drawLine(a.x, a.y, b.x, b.y, paint) } }
    // PNG is lossless, so compress ignores the quality value of 100.
    val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    // NO_WRAP keeps the base64 text on one line, with no line breaks inside the data URL.
    return "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)
}
