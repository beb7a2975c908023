/*
 * Wraps Media3's ID3 decoder and converts its frames into this package's metadata entries. Comment
 * frames keep their text; every other frame keeps only its id.
 */
package id3;

import androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate;
import androidx.media3.extractor.metadata.id3.Id3Frame;
import metadata.Entry;
import metadata.Metadata;

/**
 * Decodes an ID3v2 tag (Media3's decoder): COMM frames become {@link CommentFrame}s, every other
 * frame a plain {@link Entry} with its id.
 */
public final class Id3Decoder
{
	public final androidx.media3.extractor.metadata.id3.Id3Decoder decoder;

	public Id3Decoder(FramePredicate params) {
		decoder = new androidx.media3.extractor.metadata.id3.Id3Decoder(params);
	}

	/** @return the tag's frames, or null when the first size bytes of tag hold no valid tag */
	public Metadata decode(int size, byte[] tag) {
		// This wrapper takes size first, while Media3's decode takes the bytes first; both integer
		// and array reach their right places.
		androidx.media3.common.Metadata decoded = decoder.decode(tag, size);
		if (decoded == null)
			return null;
		// The result array has one slot per decoded frame, in Media3's order.
		Entry[] entries = new Entry[decoded.length()];
		for (int i = 0; i < entries.length; i++) {
			// The cast assumes every entry Media3 returns is an Id3Frame.
			Id3Frame frame = (Id3Frame) decoded.get(i);
			if (frame instanceof androidx.media3.extractor.metadata.id3.CommentFrame) {
				androidx.media3.extractor.metadata.id3.CommentFrame comment = (androidx.media3.extractor.metadata.id3.CommentFrame) frame;
				entries[i] = new CommentFrame(comment.language, comment.description, comment.text);
			} else
				entries[i] = new Entry(frame.id);
		}
		return new Metadata(entries);
	}
}
