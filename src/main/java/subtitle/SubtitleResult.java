/*
 * Immutable value pairing a list of cues with the time window in which they are shown.
 */
package subtitle;

import text.Cue;

import java.util.List;

/** Cues shown from start to end (microseconds; Long.MIN_VALUE + 1 when unset). */
public final class SubtitleResult
{
	public final long start;
	public final long end;
	public final List<Cue> cues;

	public SubtitleResult(long start, long end, List<Cue> cues) {
		this.start = start;
		this.end = end;
		this.cues = cues;
	}
}
