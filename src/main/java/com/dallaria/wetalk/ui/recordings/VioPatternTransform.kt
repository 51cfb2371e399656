/*
 * Wraps vioPattern as a reusable (String) -> CharSequence function object.
 */
package com.dallaria.wetalk.ui.recordings

internal object VioPatternTransform : (String) -> CharSequence {
    override fun invoke(word: String): CharSequence = vioPattern(word)
}
