/*
 * Carries the language, description and text of one comment frame, with its entry id fixed to
 * "COMM".
 */
package id3;

import metadata.Entry;

/** An ID3 COMM frame. */
public final class CommentFrame extends Entry
{
	public final String language;
	public final String description;
	public final String text;

	public CommentFrame(String language, String description, String text) {
		super("COMM");
		this.language = language;
		this.description = description;
		this.text = text;
	}
}
