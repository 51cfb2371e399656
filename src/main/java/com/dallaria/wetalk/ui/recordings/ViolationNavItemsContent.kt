/*
 * Adds one clickable card per VioNavItem to a lazy list. Each card shows the distinct tag labels
 * of its hits, the item's text with its hits highlighted, and a one-line summary of every hit
 * beside a locate button. The card click and the button both pass the item's index in list to
 * onLocate, so the caller must resolve that index against the same list it passed in.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.Error

internal fun LazyListScope.violationNavItems(
    list: List<VioNavItem>,
    onLocate: (Int) -> Unit,
) {
    // idx is the position within list, and no key is given, so items are identified by position
    // and a reordered list shifts which index each card reports.
    itemsIndexed(list) { idx: Int, n: VioNavItem ->
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .clickable { onLocate.invoke(
                    idx
                ) },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = ThemeColor.bgSecondary),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // distinct keeps the first occurrence of each label in hit order, so hits labelled
                // X, Y, X produce "X/Y". If hits is empty, the label line renders as an empty
                // string.
                val tagLabels: String = n.hits
                    .map { p: VioPattern -> vioTagLabel(p) }
                    .distinct()
                    .joinToString("/")
                Text(
                    text = tagLabels,
                    modifier = Modifier,
                    color = Error,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                Spacer(modifier = Modifier.height(4.dp))
                // remember is keyed on both text and hits, so the highlighted string is rebuilt
                // only when either changes by equals, not on every recomposition.
                val highlighted: AnnotatedString = remember(
                    n.text,
                    n.hits
                ) { highlightViolationKeywords(n.text, n.hits) }
                // Unlike the tag line, the summary is not deduplicated, so two hits with the same
                // label and word both appear, as in `X "a"; X "a"`.
                val summary: String = n.hits
                    .map { h: VioPattern ->
                        vioTagLabel(h) + " \"" + h.word + "\""
                    }
                    .joinToString("; ")
                Text(
                    text = highlighted,
                    modifier = Modifier,
                    color = ThemeColor.textPrimary,
                    fontSize = 12.sp,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight gives the summary only the width the locate button leaves free,
                    // and maxLines 1 with Ellipsis truncates long hit lists instead of pushing the
                    // button off the row.
                    Text(
                        text = "命中: " + summary,
                        modifier = Modifier.weight(1f, fill = true),
                        color = ThemeColor.textSecondary,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // This gives the same callback as the card click, so both report the same idx.
                    TextButton(
                        modifier = Modifier.height(28.dp),
                        shape = RoundedCornerShape(14.dp),
                        onClick = { onLocate.invoke(idx) },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = Error,
                        ),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                    ) {
                        Text(text = "定位", fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
