/*
 * Inclusive popUpTo setting for LoginRedirectOptions, so destination id 0 is popped as well.
 */
package com.jalberen.app.ui.navigation

import androidx.navigation.PopUpToBuilder

internal val LoginRedirectPopUpTo: PopUpToBuilder.() -> Unit = {
    inclusive = true
}
