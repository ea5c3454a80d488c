/*
 * Route strings for navigation; LOGIN declares a stravaCode query argument, while LOGIN_BASE is
 * the bare route.
 */
package com.jalberen.app.ui.navigation

object Routes {
    const val SPLASH      = "splash"
    const val LOGIN       = "login?stravaCode={stravaCode}"
    const val LOGIN_BASE  = "login"
    const val REGISTER    = "register"
    const val MAP         = "map"
    const val SETTINGS    = "settings"
}
