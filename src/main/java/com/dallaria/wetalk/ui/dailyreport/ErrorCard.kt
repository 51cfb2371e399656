/*
 * Lazy-list item content that shows an error message inside a rounded card, with the text drawn in
 * the theme's error color.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallaria.wetalk.ui.theme.Error

internal class ErrorCard(
    private val errorMessage: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The card has 8 dp rounded corners, and its container color is set here instead of coming
        // from the theme.
        Card(
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF5F5))
        ) {
            // The message is shown as given, with 12 dp padding and 13 sp text, so an empty string
            // leaves only the padded card.
            Text(
                text = errorMessage,
                modifier = Modifier.padding(12.dp),
                color = Error,
                fontSize = 13.sp
            )
        }
    }
}
