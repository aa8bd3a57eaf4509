/*
 * Runs a sign-out on every device through a new AuthRepository, clears the in-progress flag, then
 * calls the callback on success or shows a toast on failure.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.lornetra.pms.trivxapp.data.repository.AuthRepository

internal class SignOutEverywhereAction(
    private val context: Context,
    private val onSignedOutEverywhere: () -> Unit,
    private val isSigningOutEverywhere: MutableState<Boolean>
) : suspend () -> Unit {
    override suspend fun invoke() {
        val appContext = context.applicationContext
        val ok = AuthRepository(appContext).logoutEverywhere()
        // The flag is cleared before branching, so both outcomes reset it; if logoutEverywhere
        // throws, the flag stays true.
        isSigningOutEverywhere.value = false
        if (ok) {
            onSignedOutEverywhere()
        } else {
            Toast.makeText(
                context,
                "Could not reach the server. Nothing was signed out.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
