// Stand-in for MapLibre's location component (the user's puck); see org/maplibre/android/maps/MapView.kt.
package org.maplibre.android.location

import android.content.Context
import org.maplibre.android.maps.Style

class LocationComponent internal constructor() {
    var isLocationComponentEnabled = false
    var isActivated = false
        private set

    /**
     * Only sets a flag, unlike MapLibre's, which builds the puck from the options.
     */
    fun activateLocationComponent(options: LocationComponentActivationOptions) {
        isActivated = true
    }
}

class LocationComponentActivationOptions private constructor() {
    class Builder {
        fun build() = LocationComponentActivationOptions()
    }

    companion object {
        fun builder(context: Context, style: Style) = Builder()
    }
}
