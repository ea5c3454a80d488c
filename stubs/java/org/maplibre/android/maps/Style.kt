// Stand-in for MapLibre's style; see MapView.kt. It keeps sources, layers and images by id.
package org.maplibre.android.maps

import android.graphics.Bitmap
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source

class Style internal constructor(val uri: String, private val onChange: () -> Unit) {
    private val sources = mutableMapOf<String, Source>()
    private val images = mutableMapOf<String, Bitmap>()
    val layers = mutableListOf<Layer>()

    fun addSource(source: Source) {
        // A repeated id replaces the old source here, where MapLibre throws
        // CannotAddSourceException.
        sources[source.id] = source
        source.onChange = onChange
    }

    fun addLayer(layer: Layer) { layers += layer }

    fun addImage(name: String, image: Bitmap) {
        images[name] = image
        onChange()
    }

    fun getImage(name: String): Bitmap? = images[name]

    @Suppress("UNCHECKED_CAST")
    fun <T : Source> getSourceAs(id: String): T? = sources[id] as T?

    class Builder {
        var uri = ""
            private set
        fun fromUri(uri: String) = apply { this.uri = uri }
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
