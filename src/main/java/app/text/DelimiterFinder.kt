/*
 * Finds the first delimiter in the text from startIndex and returns its index and length, or null
 * when none matches.
 */
package app.text

import kotlin.text.findAnyOf

internal class DelimiterFinder(
    private val delimiters: List<String>,
    private val ignoreCase: Boolean
) : Function2<CharSequence, Int, Pair<Int, Int>?> {
  override operator fun invoke(
    text: CharSequence,
    startIndex: Int
  ): Pair<Int, Int>? = text.findAnyOf(delimiters, startIndex, ignoreCase)?.let { (index, delim) ->
    index to delim.length
  }
}
