// Stand-in for MapLibre's layers and their properties; see org/maplibre/android/maps/MapView.kt.
// A layer keeps its source and properties, so the drawn style can be read back.
package org.maplibre.android.style.layers

import org.maplibre.android.style.expressions.Expression
import org.maplibre.geojson.Feature

class PropertyValue<T>(val name: String, val value: T)

open class Layer(val id: String, val sourceId: String) {
    val properties = mutableMapOf<String, Any?>()

    /**
     * Only records values by name; MapLibre applies them to the rendered layer.
     */
    fun withProperties(vararg values: PropertyValue<*>) = apply { values.forEach { properties[it.name] = it.value } }

    /** The marker image a feature shows: a fixed name, or the feature's property the expression names. */
    internal fun iconImageFor(feature: Feature): String = when (val image = properties["icon-image"]) {
        is Expression -> feature.getStringProperty(image.property) ?: ""
        else -> image?.toString() ?: ""
    }
}

/**
 * Its line properties are kept but not drawn: MapView uses width 8 and the feature's color
 * property, where MapLibre renders them.
 */
class LineLayer(id: String, sourceId: String) : Layer(id, sourceId)

class SymbolLayer(id: String, sourceId: String) : Layer(id, sourceId)

object PropertyFactory {
    fun lineColor(value: Any) = PropertyValue("line-color", value)
    fun lineWidth(value: Float) = PropertyValue("line-width", value)
    fun lineOpacity(value: Float) = PropertyValue("line-opacity", value)
    fun lineDasharray(value: Array<Float>) = PropertyValue("line-dasharray", value)
    fun iconImage(value: Any) = PropertyValue("icon-image", value)
    fun iconSize(value: Float) = PropertyValue("icon-size", value)
    fun iconAllowOverlap(value: Boolean) = PropertyValue("icon-allow-overlap", value)
    fun iconIgnorePlacement(value: Boolean) = PropertyValue("icon-ignore-placement", value)
    fun iconRotate(value: Expression) = PropertyValue("icon-rotate", value)
    fun iconRotationAlignment(value: String) = PropertyValue("icon-rotation-alignment", value)
    fun iconAnchor(value: String) = PropertyValue("icon-anchor", value)
    fun textField(value: Expression) = PropertyValue("text-field", value)
    fun textSize(value: Float) = PropertyValue("text-size", value)
    fun textOffset(value: Array<Float>) = PropertyValue("text-offset", value)
    fun textColor(value: String) = PropertyValue("text-color", value)
    fun textHaloColor(value: String) = PropertyValue("text-halo-color", value)
    fun textHaloWidth(value: Float) = PropertyValue("text-halo-width", value)
}
