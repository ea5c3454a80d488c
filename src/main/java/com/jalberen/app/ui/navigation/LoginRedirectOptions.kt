/*
 * Pop-up-to-id-0 options like LoginNavOptions, used by SettingsToLogin when it navigates to login.
 */
package com.jalberen.app.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal val LoginRedirectOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo(0, LoginRedirectPopUpTo)
}
