/*
 * Immutable cue value built only from a CueBuilder; the constructor copies each field, so later
 * changes to the builder do not reach a built Cue, though text is the same object.
 */
package text;

/** A subtitle cue: its text and where it is shown (values named as in WebVTT). */
public final class Cue
{
	public final CharSequence text;
	/** Line number, or with snapToLines false a fraction of the height; null: the default line. */
	public final Float line;
	/**
	 * true: line counts text lines; false: line is a fraction of the height.
	 */
	public final boolean snapToLines;
	/** Which edge of the cue sits on the line: "start", "center" or "end". */
	public final String lineAlign;
	/** Fraction of the width where the cue is placed. */
	public final float position;
	/** "line-left", "center", "line-right" or "auto". */
	public final String positionAlign;
	/** Fraction of the width the cue takes. */
	public final float size;
	/** Text alignment: "start", "center", "end", "left" or "right". */
	public final String align;
	/** "rl" or "lr" for vertical text, null for horizontal. */
	public final String vertical;

	public Cue(CueBuilder builder) {
		text = builder.text;
		line = builder.line;
		snapToLines = builder.snapToLines;
		lineAlign = builder.lineAlign;
		position = builder.position;
		positionAlign = builder.positionAlign;
		size = builder.size;
		align = builder.align;
		vertical = builder.vertical;
	}
}
