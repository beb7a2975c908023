/*
 * Reads WebVTT cues packed in MP4 boxes into subtitle results, and separately sniffs ID3 tags at
 * the start of an input. Both paths go through the one ParsableByteArray chosen by the
 * constructor's mode. extractSamples rebinds it to each caller's byte array, while readMetadata
 * uses it as a sliding header window, so the two uses share and overwrite the same buffer state.
 */
package app.extractor;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.MpegAudioUtil;
import androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate;
import id3.Id3Decoder;
import subtitle.SampleExtractor;
import subtitle.SubtitleOutput;
import subtitle.SubtitleResult;
import metadata.Metadata;
import text.Cue;
import text.CueBuilder;
import util.OutputCallback;
import webvtt.WebvttCueBuilder;
import webvtt.WebvttCueParser;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import static androidx.media3.extractor.metadata.id3.Id3Decoder.ID3_HEADER_LENGTH;
import static androidx.media3.extractor.metadata.id3.Id3Decoder.ID3_TAG;
import static com.google.common.base.Preconditions.checkState;

public final class Mp4WebvttExtractor implements SampleExtractor
{
	public final ParsableByteArray buffer;

	// mode 1 parses WebVTT samples, any other mode peeks ID3 headers through a 10 byte buffer
	public Mp4WebvttExtractor(int mode) {
		switch (mode) {
			case 1:
				this.buffer = new ParsableByteArray();
				return;
			default:
				this.buffer = new ParsableByteArray(ID3_HEADER_LENGTH);
				return;
		}
	}

	@Override
	public void extractSamples(byte[] data, int offset, int size, SubtitleOutput output, OutputCallback<SubtitleResult> callback) {
		// The limit is offset + size, so reading stops at the end of this sample even when the
		// array holds more.
		this.buffer.reset(data, offset + size);
		this.buffer.setPosition(offset);
		ArrayList<Cue> samples = new ArrayList<>();
		while (this.buffer.bytesLeft() > 0) {
			// Every top-level box starts with a 4-byte size and a 4-byte type. Malformed input
			// fails checkState with IllegalStateException instead of reading past the sample.
			checkState(this.buffer.bytesLeft() >= 8, "Incomplete Mp4Webvtt Top Level box header found.");
			int boxSize = this.buffer.readInt();
			// The size includes the 8 header bytes, but only the size has been read so far, hence
			// the extra 4. For example, 16 bytes left after the size and a boxSize of 20 gives 12
			// <= 12, which is accepted.
			checkState(boxSize >= 8 && boxSize - 8 <= this.buffer.bytesLeft() - 4, "Invalid Mp4Webvtt Top Level box size found.");
			// 'vttc' box
			if (this.buffer.readInt() == 1987343459) {
				CueBuilder cueBuilder = null;
				CharSequence cueText = null;
				// Child boxes are parsed until the parent's declared body is used up, and each
				// child is checked against both the parent and the sample limit.
				int remainingCueBoxBytes = boxSize - 8;
				while (remainingCueBoxBytes > 0) {
					checkState(remainingCueBoxBytes >= 8, "Incomplete vtt cue box header found.");
					int cueBoxSize = this.buffer.readInt();
					int boxType = this.buffer.readInt();
					remainingCueBoxBytes -= 8;

					int payloadLength = cueBoxSize - 8;
					checkState(cueBoxSize >= 8 && payloadLength <= remainingCueBoxBytes && payloadLength <= this.buffer.bytesLeft(), "Invalid vtt cue box size found.");
					String boxPayload = new String(this.buffer.getData(), this.buffer.getPosition(), payloadLength, StandardCharsets.UTF_8);

					this.buffer.skipBytes(payloadLength);
					remainingCueBoxBytes -= payloadLength;
					// 'sttg' holds the cue settings, 'payl' the cue text
					if (boxType == 1937011815) {
						WebvttCueBuilder settingsBuilder = new WebvttCueBuilder();
						WebvttCueParser.parseCueSettings(boxPayload, settingsBuilder);
						cueBuilder = settingsBuilder.build();
					} else if (boxType == 1885436268) {
						// If a cue holds several settings or text boxes, only the last of each is
						// kept.
						cueText = WebvttCueParser.parseCueText(null, boxPayload.trim(), Collections.emptyList());
					}
				}

				// A cue with no text box still produces a cue, with empty text.
				if (cueText == null)
					cueText = "";

				Cue cue;

				if (cueBuilder != null) {
					cueBuilder.text = cueText;
					// The line setting parsed from the settings box is dropped here, while the
					// other parsed settings are kept.
					cueBuilder.line = null;
					cue = cueBuilder.build();
				} else {
					WebvttCueBuilder settingsBuilder = new WebvttCueBuilder();
					settingsBuilder.text = cueText;
					cue = settingsBuilder.build().build();
				}
				samples.add(cue);
			} else
				this.buffer.skipBytes(boxSize - 8);
		}
		// One result per call holds every cue of the sample, with unset start and end times. A
		// sample without cue boxes yields an empty list.
		callback.onResult(new SubtitleResult(C.TIME_UNSET, C.TIME_UNSET, samples));
	}

	/**
	 * Peeks the ID3 tags at the start of the input and decodes the first of them
	 * as a {@link Metadata} object.
	 * <p>
	 * Where no tag starts, up to {@code id3MaxSniffingLength} further positions are tried,
	 * one byte at a time, as long as no frame header is recognised there.
	 * Afterwards the peek position is left just behind the peeked tags.
	 *
	 * @param input
	 * 			Sample data input stream
	 * @param params
	 * 			Passed to the ID3 decoder
	 * @return The decoded metadata, or null if no tag was decoded.
	 */
	public Metadata readMetadata(ExtractorInput input, FramePredicate params, int id3MaxSniffingLength) throws java.io.IOException
	{
		int headerSize = ID3_HEADER_LENGTH;
		Metadata metadata = null;
		int peekedId3Bytes = 0;

		while (true)
		{
			int headerPosition = 0;

			while (true)
			{
				// headerPosition counts the positions tried since the last tag. Taken modulo the
				// 10-byte header size, it gives where the current window starts in the buffer,
				// which spans two header lengths after the first miss.
				int headerMaskedPos = headerPosition % headerSize;
				int idx = headerMaskedPos + headerSize;

				// the sliding window wrapped around: keep its last bytes at the front
				if(headerMaskedPos == 0 && headerPosition != 0)
				{
					// For example, at position 10 the window's last nine bytes data[10..19) move
					// to data[0..9), and the new byte then lands in data[9], giving the window
					// data[0..10).
					System.arraycopy(buffer.getData(), headerSize, buffer.getData(), 0, headerSize-1);
				}

				// The first try peeks a whole header; each later try peeks one new byte at the
				// window's end. At position 1 the window is data[1..11), and the new byte goes
				// into data[10].
				int nBytes = headerPosition==0 ? headerSize : 1;
				try
				{
					// Running out of input while sniffing ends the search normally and returns any
					// tag already decoded.
					input.peekFully(buffer.getData(), idx - nBytes, nBytes, false);
				}
				catch(EOFException exc)
				{
					input.peekPosition = 0;
					input.advancePeekPosition(peekedId3Bytes, false);
					return metadata;
				}

				buffer.setPosition(headerMaskedPos);
				buffer.setLimit(idx);

				if (buffer.bytesLeft() < 3)
					throw new IndexOutOfBoundsException("position=" + buffer.getPosition() + ", limit=" + buffer.limit());

				int id3Header = buffer.readUnsignedInt24();
				buffer.setPosition(buffer.getPosition() - 3);
				// The window is rewound to its start, so the tag check and the frame-header check
				// below both read from the window's first byte.
				int headerStart = buffer.getPosition();

				if (id3Header == ID3_TAG)
				{
					buffer.skipBytes(3+3); //magic, ver, flags
					int id3Size = buffer.readSynchSafeInt();
					int totalTagSize = id3Size + ID3_HEADER_LENGTH;

					if (metadata == null)
					{
						// Only the first tag is decoded: its header is copied from the window and
						// its body peeked after it. An input that ends inside this body throws
						// EOFException to the caller, because this peek is outside the try.
						byte[] tagData = new byte[totalTagSize];
						System.arraycopy(buffer.getData(), headerStart, tagData, 0, ID3_HEADER_LENGTH);
						input.peekFully(tagData, ID3_HEADER_LENGTH, id3Size, false);
						metadata = new Id3Decoder(params).decode(totalTagSize, tagData);
					}
					else
					{
						// Later tags are only skipped over, but they are still counted in
						// peekedId3Bytes.
						input.advancePeekPosition(id3Size, false);
					}

					peekedId3Bytes += totalTagSize;
					// Leaving the inner loop restarts sniffing at position 0, directly after the
					// tag just peeked.
					break;
				}

				// A window that is neither a tag nor a recognised MPEG audio frame header moves on
				// one byte. A recognised frame header, or passing the sniffing limit, ends the
				// search.
				if (MpegAudioUtil.getFrameSize(buffer.readInt()) == C.LENGTH_UNSET)
				{
					// The first miss grows the array to two header lengths, so the window can
					// slide past its first ten bytes.
					if(headerPosition==0)
						buffer.ensureCapacity(20);
					if(++headerPosition <= id3MaxSniffingLength)
						continue;
				}

				input.peekPosition = 0;
				input.advancePeekPosition(peekedId3Bytes, false);
				return metadata;
			}
		}
	}
}
