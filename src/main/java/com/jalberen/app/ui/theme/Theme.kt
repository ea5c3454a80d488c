/*
 * Wraps content in a Material 3 theme whose light colour scheme is read from the app's colour
 * resources each time it composes, next to one green colour that is fixed in code.
 */
package com.jalberen.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.jalberen.app.R

val green500 = Color(0xFF4CAF50)

/** The app's Material theme, in the colours of res/values/colors.xml. */
@Composable
fun JalbeRenTheme(content: @Composable () -> Unit) {
    // Only a light scheme is built, so dark mode does not change these colours; roles not passed
    // here, such as tertiary or error, keep the defaults of lightColorScheme.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = colorResource(R.color.primary),
            onPrimary = colorResource(R.color.on_primary),
            secondary = colorResource(R.color.accent),
            background = colorResource(R.color.background),
            onBackground = colorResource(R.color.on_background),
            surface = colorResource(R.color.surface),
            onSurface = colorResource(R.color.on_surface),
        ),
        content = content,
    )
}
