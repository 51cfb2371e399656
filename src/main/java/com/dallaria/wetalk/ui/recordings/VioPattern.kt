/*
 * The violation keyword helpers the violation navigation and the transcript share: a hit pattern
 * (a category's keyword), its tag label, the regex-escaped form of a keyword, and the transcript
 * text with every hit keyword highlighted.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import com.dallaria.wetalk.ui.theme.Error

/** One violation hit: the keyword found and the category it belongs to. */
internal data class VioPattern(val category: String, val word: String)

/** A keyword as a literal regex piece, so keywords such as "1+1" match as written. */
internal fun vioPattern(word: String): CharSequence = Regex.escape(word)

/** The tag shown for a hit: its category, or 违规 when the server gave none. */
internal fun vioTagLabel(p: VioPattern): String = p.category.ifBlank { "违规" }

/**
 * Colours every occurrence of the hits' keywords in text; blank keywords are skipped, since an
 * empty alternative would match everywhere.
 */
internal fun highlightViolationKeywords(text: String, hits: List<VioPattern>): AnnotatedString {
    val words = hits.map { it.word }.filter { it.isNotBlank() }.distinct()
    if (words.isEmpty()) return AnnotatedString(text)
    val regex = Regex(words.joinToString("|", transform = VioPatternTransform))
    return buildAnnotatedString {
        append(text)
        regex.findAll(text).forEach { m ->
            addStyle(SpanStyle(color = Error, fontWeight = FontWeight.Bold), m.range.first, m.range.last + 1)
        }
    }
}
