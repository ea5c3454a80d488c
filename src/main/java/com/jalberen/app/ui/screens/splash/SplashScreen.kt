/*
 * Shows a splash screen with a canvas-drawn logo, the app name and a spinner while it asks its
 * view model whether the user is authenticated, then calls one of two navigation callbacks.
 * HajmoLogo scales a fixed 108x108 design to whatever size its caller gives it.
 */
package com.jalberen.app.ui.screens.splash

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalberen.app.ui.theme.green500

@Composable
fun SplashScreen(
    onNavigateToLogin: () -> Unit,
    onNavigateToMap: () -> Unit,
    viewModel: SplashViewModel = hiltViewModel(),
) {
    // Keying on Unit runs the check once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // A true result goes to the map, false to login.
        if (viewModel.checkAuth()) onNavigateToMap() else onNavigateToLogin()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        HajmoLogo(
            modifier = Modifier.size(96.dp),
            color = green500,
            dotColor = MaterialTheme.colorScheme.background,
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Hajmo",
            style = MaterialTheme.typography.displayLarge,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Spacer(modifier = Modifier.height(32.dp))
        CircularProgressIndicator(color = green500)
    }
}

@Composable
fun HajmoLogo(
    modifier: Modifier = Modifier,
    color: Color = green500,
    dotColor: Color = Color.White,
) {
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // Coordinates are in a 108x108 viewport, scaled to the canvas size
        val sx = w / 108f
        // At a 216px canvas, sx = 2, so the design point (82, 54) lands at (164, 108).
        val sy = h / 108f
        // The outline starts at the tip on the right, runs to the upper edge, and curves round a
        // bulge on the left through x = 24. It returns to the lower edge, and close() joins it
        // back to the tip, giving a sideways pin.
        val pinPath = Path().apply {
            moveTo(82f * sx, 54f * sy)
            lineTo(54.5f * sx, 37f * sy)
            cubicTo(46f * sx, 30f * sy, 24f * sx, 36f * sy, 24f * sx, 54f * sy)
            cubicTo(24f * sx, 72f * sy, 46f * sx, 78f * sy, 54.5f * sx, 71f * sy)
            close()
        }
        drawPath(pinPath, color = color)
        // The radius uses sx alone, so the dot stays circular even on a non-square canvas.
        drawCircle(color = dotColor, radius = 7f * sx, center = Offset(44f * sx, 54f * sy))
    }
}
