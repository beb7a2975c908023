/*
 * Mutable holder whose fields start at Java defaults (null, false, 0); build() snapshots them into
 * a new Cue on every call, so one builder can yield several cues.
 */
package text;

/** The values of a {@link Cue} being put together; see Cue for their meaning. */
public final class CueBuilder
{
	public CharSequence text;
	public Float line;
	public boolean snapToLines;
	public String lineAlign;
	public float position;
	public String positionAlign;
	public float size;
	public String align;
	public String vertical;

	public Cue build() {
		return new Cue(this);
	}
}
