/*
 * Static helpers for WebVTT cues: parseCueSettings writes settings into a WebvttCueBuilder, whose
 * build() later resolves automatic values, and parseCueText turns cue markup into plain text.
 */
package webvtt;

import java.util.List;

public final class WebvttCueParser
{
	/**
	 * Sets the values of a cue settings list ("line:0 position:10%,line-left align:start
	 * size:35% vertical:rl") on builder. Unknown names and bad values are skipped.
	 */
	public static void parseCueSettings(String settings, WebvttCueBuilder builder) {
		// Splits on whitespace; an empty settings string yields one empty token, which is skipped
		// below.
		for (String setting : settings.trim().split("\\s+")) {
			int colon = setting.indexOf(':');
			// Skips tokens with no colon or an empty name, such as "line" or ":5".
			if (colon <= 0)
				continue;
			String name = setting.substring(0, colon);
			String value = setting.substring(colon + 1);
			int comma = value.indexOf(',');
			// position:10%,line-left gives value "10%" and valueAlign "line-left"; a trailing
			// comma gives an empty valueAlign, stored as it is.
			String valueAlign = comma < 0 ? null : value.substring(comma + 1);
			if (comma >= 0)
				value = value.substring(0, comma);
			try {
				switch (name) {
					case "line":
						// line:-1 gives -1 with snapping and line:50% gives 0.5 without; a bad
						// number throws before snapToLines changes, so the two stay in step.
						builder.line = value.endsWith("%") ? percentage(value) : Integer.parseInt(value);
						builder.snapToLines = !value.endsWith("%");
						if (valueAlign != null)
							builder.lineAlign = valueAlign;
						break;
					case "position":
						// Must carry %: position:10 throws and is skipped.
						builder.position = percentage(value);
						if (valueAlign != null)
							builder.positionAlign = valueAlign;
						break;
					case "align":
						// align and vertical take any text without checking it.
						builder.align = value;
						break;
					case "size":
						builder.size = percentage(value);
						break;
					case "vertical":
						builder.vertical = value;
						break;
				}
			} catch (NumberFormatException e) {
				// a bad value leaves the setting as it was
			}
		}
	}

	private static float percentage(String value) {
		if (!value.endsWith("%"))
			throw new NumberFormatException(value);
		// "35%" gives 0.35.
		return Float.parseFloat(value.substring(0, value.length() - 1)) / 100;
	}

	/**
	 * The text of a cue without its tags (b, i, u, c, v, lang, ruby, timestamps) and with the
	 * entities &amp;amp; &amp;lt; &amp;gt; &amp;nbsp; decoded; line breaks stay. Styles would be chosen by id
	 * and styles, which callers do not pass.
	 */
	public static CharSequence parseCueText(String id, String markup, List styles) {
		// Tags go first, an unclosed one at the end included; &amp; is decoded last, so "&amp;lt;"
		// becomes the text "&lt;" and not "<".
		return markup.replaceAll("<[^>]*(>|$)", "").replace("&lt;", "<").replace("&gt;", ">")
			.replace("&nbsp;", "\u00A0").replace("&amp;", "&");
	}
}
