/*
 * Options for navigating to login: pop up to destination id 0, using LoginPopUpTo.
 */
package com.jalberen.app.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal val LoginNavOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo(0, LoginPopUpTo)
}
