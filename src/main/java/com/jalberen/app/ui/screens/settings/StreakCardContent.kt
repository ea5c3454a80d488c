/*
 * Draws a streak summary row: a large glyph at the left and two text lines to its right, built
 * from a UserStreak. The ColumnScope receiver means it can only be called inside a Column.
 */
package com.jalberen.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalberen.app.data.model.UserStreak

@Composable
internal fun ColumnScope.StreakCardContent(streak: UserStreak) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(text = "\uD83D\uDD25", fontSize = 36.sp)
        Spacer(modifier = Modifier.width(12.dp))
        // The weight makes the text column take all row width left after the glyph and spacer.
        Column(modifier = Modifier.weight(1f)) {
            // The word after the number is "dan" only when the count is exactly 1, so 1 gives "1
            // dan zaredom", while 0 or 5 give "0 dana zaredom" and "5 dana zaredom".
            Text(
                text = "${streak.currentStreak} ${if (streak.currentStreak == 1) "dan" else "dana"} zaredom",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // The longest streak uses the same singular rule, and its text is drawn with 80%
            // alpha.
            Text(
                text = "Najduži niz: ${streak.longestStreak} ${if (streak.longestStreak == 1) "dan" else "dana"}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f),
            )
        }
    }
}
