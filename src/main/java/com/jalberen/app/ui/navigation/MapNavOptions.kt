/*
 * Options for entering the map: pop up to destination id 0, with the private MapPopUpTo making it
 * inclusive.
 */
package com.jalberen.app.ui.navigation

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder

private val MapPopUpTo: PopUpToBuilder.() -> Unit = {
    inclusive = true
}

internal val MapNavOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo(0, MapPopUpTo)
}
