/*
 * Puts a sequence's characters into a TreeSet, which sorts them and drops duplicates.
 */
package app.text

import java.util.SortedSet
import java.util.TreeSet

/**
 *  得到排序后的字符集合
 */
fun CharSequence.toSortedSet(): SortedSet<Char> {
  return toCollection(TreeSet<Char>())
}
