/*
 * Lays out the body of a violation-navigation dialog. It shows a header row with a warning icon, a
 * title and a close button wired to onDismiss, then a count line built from list.size, then either
 * an empty-state message or a height-capped LazyColumn filled by violationNavItems. onLocate is
 * passed through unchanged, so the indices it receives are positions in list. Locating never calls
 * onDismiss here, so the caller decides whether the dialog closes after a locate.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.Error

@Composable
internal fun ViolationNavDialogContent(
    list: List<VioNavItem>,
    onDismiss: () -> Unit,
    onLocate: (Int) -> Unit,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(imageVector = Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(18.dp), tint = Error)
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "违规定位",
                color = ThemeColor.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            // The weighted spacer takes up all the free width, which pins the close button to the
            // row's right edge.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.size(28.dp),
            ) {
                Icon(imageVector = Icons.Default.Close, contentDescription = null)
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The count is the number of nav items, not the number of hits, so three items holding
        // five hits in total still show 3.
        Text(text = "共 " + list.size + " 类违规，点击下方段落可定位到转录位置", color = ThemeColor.textSecondary, fontSize = 12.sp)
        Spacer(modifier = Modifier.height(12.dp))
        // An empty list shows a centered placeholder instead of an empty LazyColumn.
        if (list.isEmpty()) {
            Text(
                text = "暂无可定位的违规段落",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                color = ThemeColor.textSecondary,
                textAlign = TextAlign.Center,
            )
        } else {
            // The max height caps the list at 420dp and lets longer content scroll, while shorter
            // lists wrap to their own height.
            LazyColumn(
                modifier = Modifier.heightIn(max = 420.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                violationNavItems(list, onLocate)
            }
        }
    }
}
