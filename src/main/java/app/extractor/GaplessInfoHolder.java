/*
 * Extracts encoder delay and padding from iTunSMPB text in metadata entries. It looks first at
 * comment frames, then at iTunes user text frames, and stops at the first text that yields values.
 * Both fields start at -1, meaning unknown, and only a successful parse writes them.
 */
package app.extractor;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;
import id3.CommentFrame;
import id3.UserTextFrame;
import metadata.Entry;
import metadata.Metadata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GaplessInfoHolder
{
	/**
	 * A leading space, one ignored 8-digit hex word, then delay and padding as 8-digit hex words.
	 * For example, " 00000000 00000210 000003C0" gives a delay of 528 and padding of 960.
	 */
	public static final Pattern gaplessPattern =
		Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");

	public int encoderDelay = -1;
	public int encoderPadding = -1;

	public final boolean hasGaplessInfo()
	{
		return encoderDelay != -1 && encoderPadding != -1;
	}

	public final boolean parseComment(String string)
	{
		Matcher m = gaplessPattern.matcher(string);
		boolean haveFoundGaplessInfo;
		if (!m.find())
			return false;
		try
		{
			// parseInt with radix 16 rejects words above 7FFFFFFF, so such a word lands in the
			// catch and counts as no info.
			int encoderDelay = Integer.parseInt(m.group(1), 16);
			int encoderPadding = Integer.parseInt(m.group(2), 16);
			// Both words being zero counts as no info and leaves earlier values untouched.
			haveFoundGaplessInfo = encoderDelay>0 || encoderPadding>0;
			if (haveFoundGaplessInfo)
			{
				this.encoderDelay = encoderDelay;
				this.encoderPadding = encoderPadding;
			}
		}
		catch(NumberFormatException e)
		{
			haveFoundGaplessInfo = false;
		}
		return haveFoundGaplessInfo;
	}

	public final void parseMetadata(Metadata metadata)
	{
		UnmodifiableListIterator i;
		Entry[] entries = metadata.entries;

		// look in the iTunSMPB comments first
		ImmutableList.Builder commentFrames = ImmutableList.builder();
		for (Entry entry : entries)
		{
			Entry candidate = null;
			if (CommentFrame.class.isAssignableFrom(entry.getClass()))
			{
				CommentFrame frame = (CommentFrame) entry;
				if (frame.description.equals("iTunSMPB"))
					candidate = frame;
			}
			if (candidate != null)
				commentFrames.add(candidate);
		}

		i = commentFrames.build().listIterator(0);
		while (i.hasNext())
		{
			// A match in a comment frame returns at once, so user text frames are then never
			// consulted.
			if (parseComment(((CommentFrame) i.next()).text))
				return;
		}

		// see if they are in some usertext
		ImmutableList.Builder userTextFrames = ImmutableList.builder();
		for (Entry entry : entries)
		{
			Entry candidate = null;
			if (UserTextFrame.class.isAssignableFrom(entry.getClass()))
			{
				UserTextFrame t = (UserTextFrame) entry;
				if (t.domain.equals("com.apple.iTunes") && t.name.equals("iTunSMPB"))
					candidate = t;
			}
			if (candidate != null)
				userTextFrames.add(candidate);
		}

		i = userTextFrames.build().listIterator(0);
		while (i.hasNext() && !parseComment(((UserTextFrame) i.next()).value))
		{
		}
	}
}
