/*
 * Marks LoginNavOptions' popUpTo as inclusive, so destination id 0 is popped too.
 */
package com.jalberen.app.ui.navigation

import androidx.navigation.PopUpToBuilder

internal val LoginPopUpTo: PopUpToBuilder.() -> Unit = {
    inclusive = true
}
