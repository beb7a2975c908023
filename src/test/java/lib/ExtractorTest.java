/*
 * Checks a WebVTT-in-MP4 sample parser and an ID3 metadata reader on hand-built byte arrays. cat,
 * size and box assemble MP4 boxes and ID3 frames. tag builds one tag whose iTunSMPB comment also
 * feeds GaplessInfoHolder, so the metadata and gapless tests share the same input.
 */
package lib;

import static org.junit.Assert.*;

import app.extractor.ExtractorInput;
import app.extractor.GaplessInfoHolder;
import app.extractor.Mp4WebvttExtractor;
import id3.CommentFrame;
import id3.UserTextFrame;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import metadata.Metadata;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import subtitle.SubtitleResult;
import text.Cue;
import util.OutputCallback;

@RunWith(RobolectricTestRunner.class)
public class ExtractorTest {
	/**
	 * Joins the parts in order: strings become UTF-8 bytes, and everything else is cast to byte[].
	 */
	static byte[] cat(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts)
			out.writeBytes(p instanceof String ? ((String) p).getBytes(StandardCharsets.UTF_8) : (byte[]) p);
		return out.toByteArray();
	}

	/**
	 * Writes n big-endian into four bytes using the given number of bits per byte: 8 gives a plain
	 * 32-bit size, and 7 gives the ID3 synchsafe size. For n = 300 and 7 bits the bytes are 0, 0,
	 * 2, 44, since 300 = 2 * 128 + 44.
	 */
	static byte[] size(int n, int bits) {
		byte[] b = new byte[4];
		for (int i = 3; i >= 0; i--, n >>= bits) b[i] = (byte) (n & ((1 << bits) - 1));
		return b;
	}

	/**
	 * The size field counts the whole box, so 8 is added for the four size bytes and the four type
	 * bytes.
	 */
	static byte[] box(String type, Object... content) {
		byte[] body = cat(content);
		return cat(size(body.length + 8, 8), type, body);
	}

	/** ID3v2.4 tag with an iTunSMPB comment (UTF-8) and a title frame. */
	static byte[] tag() {
		// The frame body is an encoding byte, the language, the description ended by a zero byte,
		// and then the text holding the hex fields the gapless test reads.
		byte[] comm = cat(new byte[] {3}, "engiTunSMPB", new byte[1], " 00000000 00000210 00000A2C 0000000000CE9D74");
		byte[] tit2 = cat(new byte[] {3}, "Title");
		// Each frame header is its id, a synchsafe size of the body alone, and two zero flag
		// bytes.
		byte[] frames = cat("COMM", size(comm.length, 7), new byte[2], comm, "TIT2", size(tit2.length, 7), new byte[2], tit2);
		return cat("ID3", new byte[] {4, 0, 0}, size(frames.length, 7), frames);
	}

	@Test
	public void extractSamplesParsesCuesSkipsOtherBoxesAndRejectsTruncated() {
		// Three leading bytes come before the first box and are skipped through the offset
		// argument, and the empty vtte box adds no cue.
		byte[] data = cat(new byte[3], box("vtte"),
			box("vttc", box("sttg", "position:20% align:start size:50% line:2"), box("payl", " <b>Hi</b> &amp; <c.x>you</c>\nthere ")),
			box("vttc", box("payl", "&lt;plain&gt;")));
		List<SubtitleResult> results = new ArrayList<>();
		OutputCallback<SubtitleResult> callback = results::add;
		// Parsing starts at offset 3 and covers the rest of the array, and all cues of the sample
		// arrive in one result.
		new Mp4WebvttExtractor(1).extractSamples(data, 3, data.length - 3, null, callback);
		List<Cue> cues = results.get(0).cues;
		assertEquals(2, cues.size());
		// Tags are removed, the entity is decoded and the outer spaces are trimmed, while the
		// inner newline is kept.
		assertEquals("Hi & you\nthere", cues.get(0).text.toString());
		assertEquals(0.2f, cues.get(0).position, 0);
		assertEquals(0.5f, cues.get(0).size, 0);
		assertEquals("start", cues.get(0).align);
		// Percentages become fractions, 20% to 0.2 and 50% to 0.5, and line stays null in this
		// result.
		assertNull(cues.get(0).line);
		assertEquals("<plain>", cues.get(1).text.toString());
		// With no settings box, the cue gets the 0.5 position.
		assertEquals(0.5f, cues.get(1).position, 0);

		byte[] truncated = box("vttc", box("payl", "cut"));
		try {
			// The length given is one byte short of the box's declared size, so the box cannot fit
			// and parsing throws.
			new Mp4WebvttExtractor(1).extractSamples(truncated, 0, truncated.length - 1, null, callback);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Invalid Mp4Webvtt Top Level box size found.", e.getMessage());
		}
	}

	@Test
	public void readMetadataFindsTagAtStartOrAfterLeadingBytes() throws Exception {
		byte[] tag = tag();
		ExtractorInput input = new ExtractorInput(cat(tag, new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}, new byte[20]));
		// With the tag at the start, the peek position stops at the tag's end, before the four
		// bytes that follow.
		Metadata metadata = new Mp4WebvttExtractor(0).readMetadata(input, null, 100);
		assertEquals(tag.length, input.peekPosition);
		CommentFrame comment = (CommentFrame) metadata.entries[0];
		assertEquals("eng", comment.language);
		assertEquals("iTunSMPB", comment.description);
		assertEquals("TIT2", metadata.entries[1].id);

		// With 100 passed, the tag is still found after thirteen zero bytes.
		input = new ExtractorInput(cat(new byte[13], tag));
		metadata = new Mp4WebvttExtractor(0).readMetadata(input, null, 100);
		assertEquals("COMM", metadata.entries[0].id);

		// Forty zero bytes hold no tag, so the result is null.
		assertNull(new Mp4WebvttExtractor(0).readMetadata(new ExtractorInput(new byte[40]), null, 100));
	}

	@Test
	public void gaplessInfoFromCommentOrUserText() throws Exception {
		GaplessInfoHolder holder = new GaplessInfoHolder();
		// The iTunSMPB comment's second and third hex fields, 00000210 and 00000A2C, become the
		// encoder delay and padding.
		holder.parseMetadata(new Mp4WebvttExtractor(0).readMetadata(new ExtractorInput(tag()), null, 0));
		assertTrue(holder.hasGaplessInfo());
		assertEquals(0x210, holder.encoderDelay);
		assertEquals(0xA2C, holder.encoderPadding);

		holder = new GaplessInfoHolder();
		// The comment with another description is ignored, so the values come from the user text
		// frame named iTunSMPB, giving delay 3 and padding 4.
		holder.parseMetadata(new Metadata(new CommentFrame("eng", "other", " 00000000 00000001 00000002"),
			new UserTextFrame("com.apple.iTunes", "iTunSMPB", " 00000000 00000003 00000004")));
		assertEquals(3, holder.encoderDelay);
		assertEquals(4, holder.encoderPadding);
	}
}
