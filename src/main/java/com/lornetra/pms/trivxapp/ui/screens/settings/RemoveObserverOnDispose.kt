/*
 * Detaches the given observer from the owner's lifecycle when Compose disposes the effect that
 * returned this object.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class RemoveObserverOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Once removed, the observer gets no further lifecycle events from this owner.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
