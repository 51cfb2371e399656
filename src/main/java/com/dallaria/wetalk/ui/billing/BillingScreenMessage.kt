/*
 * Shows a billing status message as small padded text, colored by whether the message reports
 * success.
 */
package com.dallaria.wetalk.ui.billing

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.Success

@Composable
internal fun BillingScreenMessage(msg: String) {
    Text(
        text = msg,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        color = if (msg.contains("成功")) Success else Error,
        style = MaterialTheme.typography.bodySmall,
    )
}
