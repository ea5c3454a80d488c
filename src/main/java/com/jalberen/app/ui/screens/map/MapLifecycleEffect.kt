/*
 * Has the shape of a DisposableEffect body: invoking it registers one lifecycle observer that
 * relays events to whatever MapView the shared state currently holds, and the returned result
 * unregisters that observer.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.maplibre.android.maps.MapView

// Forwards the owner's lifecycle events to the MapView and destroys it when the effect leaves composition.
internal class MapLifecycleEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val mapViewState: MutableState<MapView?>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The view is looked up on every event rather than captured, so a MapView stored after the
        // effect starts still gets events, and a null view just skips them.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapViewState.value?.onStart()
                Lifecycle.Event.ON_RESUME -> mapViewState.value?.onResume()
                Lifecycle.Event.ON_PAUSE -> mapViewState.value?.onPause()
                Lifecycle.Event.ON_STOP -> mapViewState.value?.onStop()
                Lifecycle.Event.ON_DESTROY -> mapViewState.value?.onDestroy()
                else -> { }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        return object : DisposableEffectResult {
            override fun dispose() {
                // Removing the observer before destroying the view keeps later lifecycle events
                // from reaching a destroyed view.
                lifecycleOwner.lifecycle.removeObserver(observer)
                mapViewState.value?.onDestroy()
            }
        }
    }
}
