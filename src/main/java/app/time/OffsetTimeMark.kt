/*
 * Wraps a TimeMark so that its elapsed time reads `offset` less, and adding a duration grows that
 * offset, which moves the mark later.
 */
package app.time

import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.TimeMark

@ExperimentalTime
internal class OffsetTimeMark(
    private val mark: TimeMark,
    private val offset: Duration) : TimeMark() {
  override fun elapsedNow(): Duration = mark.elapsedNow() - offset
  
  operator override fun plus(duration: Duration): TimeMark =
      OffsetTimeMark(mark, offset + duration)
}
