/*
 * Collects one WebVTT cue, filled in by WebvttCueParser.parseCueSettings, and converts it to a
 * generic CueBuilder in which every value but line is resolved.
 */
package webvtt;

import text.CueBuilder;

/** A WebVTT cue's text and the values its settings give; unset ones keep the WebVTT defaults. */
public final class WebvttCueBuilder
{
	public CharSequence text;
	/** null: automatic */
	public Float line;
	public boolean snapToLines = true;
	public String lineAlign = "start";
	/** null: automatic, taken from align */
	public Float position;
	public String positionAlign = "auto";
	public float size = 1;
	public String align = "center";
	public String vertical;

	/**
	 * line stays null for automatic, while position is always resolved: align "right" gives 1,
	 * "start" 0, and "center" or any unknown align 0.5; an explicit position wins.
	 */
	public CueBuilder build() {
		CueBuilder builder = new CueBuilder();
		builder.text = text;
		builder.line = line;
		builder.snapToLines = snapToLines;
		builder.lineAlign = lineAlign;
		// an automatic position is the left edge for start/left text, the right for end/right, else the middle
		if (position != null)
			builder.position = position;
		else if (align.equals("start") || align.equals("left"))
			builder.position = 0;
		else
			builder.position = align.equals("end") || align.equals("right") ? 1 : 0.5f;
		builder.positionAlign = positionAlign;
		builder.size = size;
		builder.align = align;
		builder.vertical = vertical;
		return builder;
	}
}
