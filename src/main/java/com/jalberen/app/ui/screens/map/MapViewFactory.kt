/*
 * Builds the MapLibre map view for the map screen and wires it to Compose state. The factory
 * publishes the MapView at once, but the MapLibreMap reaches its state only inside the async map
 * callback. The sources and layers exist only after the style finishes loading. Each source starts
 * empty and is filled later by updaters that look it up by the same id. Taps select a rider
 * through the view model, and long presses open the meeting dialog through shared mutable state.
 */
package com.jalberen.app.ui.screens.map

import android.content.Context
import android.graphics.PointF
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jalberen.app.data.model.ActiveRider
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.location.LocationComponentActivationOptions
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.FeatureCollection

// Creates the MapView and sets up its style, sources, layers and listeners
internal class MapViewFactory(
    private val mapViewState: MutableState<MapView?>,
    private val mapLibreMapState: MutableState<MapLibreMap?>,
    private val routesSourceId: String,
    private val routesLayerId: String,
    private val navRouteSourceId: String,
    private val navRouteLayerId: String,
    private val meetingSourceId: String,
    private val meetingLayerId: String,
    private val ridersSourceId: String,
    private val ridersLayerId: String,
    private val viewModel: MapViewModel,
    private val activeRidersState: State<List<ActiveRider>>,
    private val meetingDialogLatLngState: MutableState<Pair<Double, Double>?>,
    private val showMeetingDialogState: MutableState<Boolean>,
    private val hasLocationPermissionState: MutableState<Boolean>
) : (Context) -> MapView {
    /**
     * Runs once per view creation; callers get the MapView before the map or style is ready, so
     * anything reading mapLibreMapState or map.style must handle null.
     */
    override fun invoke(ctx: Context): MapView {
        val mv = MapView(ctx)
        mapViewState.value = mv
        // No saved instance state is passed, so the camera and style always start from the
        // defaults set below.
        mv.onCreate(null)
        mv.getMapAsync { map ->
            mapLibreMapState.value = map
            // Everything below runs only after the style has loaded, so updates that come earlier
            // find no style or source and are skipped.
            map.setStyle(Style.Builder().fromUri("https://tiles.openfreemap.org/styles/liberty")) { style ->
                map.cameraPosition = CameraPosition.Builder()
                    .target(LatLng(44.0, 18.0))
                    .zoom(7.0)
                    .build()

                // All four sources start with an empty FeatureCollection; the layers render
                // nothing until setGeoJson replaces the data under the same source id.
                style.addSource(GeoJsonSource(routesSourceId, FeatureCollection.fromFeatures(emptyList())))
                // The line colour comes from each feature's "color" property, so route features
                // without it get no usable colour.
                style.addLayer(
                    LineLayer(routesLayerId, routesSourceId).withProperties(
                        PropertyFactory.lineColor(Expression.get("color")),
                        PropertyFactory.lineWidth(4f),
                        PropertyFactory.lineOpacity(0.8f)
                    )
                )

                // The navigation route is drawn as a blue dashed line, 3 units on and 2 off, and
                // is filled by updateNavRouteSource.
                style.addSource(GeoJsonSource(navRouteSourceId, FeatureCollection.fromFeatures(emptyList())))
                style.addLayer(
                    LineLayer(navRouteLayerId, navRouteSourceId).withProperties(
                        PropertyFactory.lineColor("#2196F3"),
                        PropertyFactory.lineWidth(5f),
                        PropertyFactory.lineOpacity(0.7f),
                        PropertyFactory.lineDasharray(arrayOf(3f, 2f))
                    )
                )

                style.addSource(GeoJsonSource(meetingSourceId, FeatureCollection.fromFeatures(emptyList())))
                // The image must be registered before a layer names it in iconImage, or the marker
                // icon cannot be drawn.
                style.addImage("meeting_marker", createMeetingMarkerBitmap())
                // The label comes from the feature's "title" property and is offset downward so it
                // sits under the icon.
                style.addLayer(
                    SymbolLayer(meetingLayerId, meetingSourceId).withProperties(
                        PropertyFactory.iconImage("meeting_marker"),
                        PropertyFactory.iconSize(0.8f),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.iconIgnorePlacement(true),
                        PropertyFactory.textField(Expression.get("title")),
                        PropertyFactory.textSize(11f),
                        PropertyFactory.textOffset(arrayOf(0f, 2.2f)),
                        PropertyFactory.textColor("#E65100"),
                        PropertyFactory.textHaloColor("#FFFFFF"),
                        PropertyFactory.textHaloWidth(1.5f)
                    )
                )

                // The riders layer is added last, so it draws above the routes and meeting
                // markers; each icon is chosen by the feature's "markerImage" and rotated by
                // "bearing" relative to the map.
                style.addSource(GeoJsonSource(ridersSourceId, FeatureCollection.fromFeatures(emptyList())))
                style.addLayer(
                    SymbolLayer(ridersLayerId, ridersSourceId).withProperties(
                        PropertyFactory.iconImage(Expression.get("markerImage")),
                        PropertyFactory.iconSize(0.8f),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.iconIgnorePlacement(true),
                        PropertyFactory.iconRotate(Expression.get("bearing")),
                        PropertyFactory.iconRotationAlignment("map"),
                        PropertyFactory.iconAnchor("center")
                    )
                )

                // Tapped coordinates are converted back to a screen point so that only rendered
                // rider symbols at that pixel are hit-tested.
                map.addOnMapClickListener { latLng ->
                    val screenPoint = map.projection.toScreenLocation(latLng)
                    val features = map.queryRenderedFeatures(
                        PointF(screenPoint.x, screenPoint.y), ridersLayerId
                    )
                    if (features.isNotEmpty()) {
                        // Only the first hit is used; if its userId is not in the current rider
                        // list, the selection is left unchanged but the click is still consumed.
                        val userId = features[0].getStringProperty("userId")
                        activeRidersState.value.find { it.userId == userId }?.let { viewModel.selectRider(it) }
                        true
                    } else {
                        // Tapping empty map clears the selection and returns false, so other click
                        // listeners still receive the event.
                        viewModel.selectRider(null)
                        false
                    }
                }

                // A long press records the pressed position as a latitude/longitude pair and opens
                // the meeting dialog, consuming the gesture.
                map.addOnMapLongClickListener { latLng ->
                    meetingDialogLatLngState.value = Pair(latLng.latitude, latLng.longitude)
                    showMeetingDialogState.value = true
                    true
                }

                // Permission is checked only at style load, so a permission granted later does not
                // activate the location component here.
                if (hasLocationPermissionState.value) {
                    val locationComponent = map.locationComponent
                    locationComponent.activateLocationComponent(
                        LocationComponentActivationOptions.builder(ctx, style).build()
                    )
                    locationComponent.isLocationComponentEnabled = true
                }
            }
        }
        return mv
    }
}
