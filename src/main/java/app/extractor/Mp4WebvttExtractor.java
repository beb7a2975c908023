package app.extractor;

import extraction.ExtractorParams;
import storage.PlaylistStorage;
import id3.Id3Decoder;
import subtitle.SampleExtractor;
import subtitle.SubtitleOutput;
import subtitle.SubtitleResult;
import metadata.Metadata;
import text.Cue;
import text.CueBuilder;
import util.OutputCallback;
import util.ParsableByteArray;
import webvtt.WebvttCueBuilder;
import webvtt.WebvttCueParser;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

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
				this.buffer = new ParsableByteArray(10);
				return;
		}
	}

	@Override
	public void extractSamples(byte[] data, int offset, int size, SubtitleOutput output, OutputCallback callback) {
		long timeUnset = -9223372036854775807L;
		this.buffer.reset(offset + size, data);
		this.buffer.setPosition(offset);
		ArrayList<Cue> samples = new ArrayList<>();
		while (this.buffer.bytesLeft() > 0) {
			PlaylistStorage.check("Incomplete Mp4Webvtt Top Level box header found.", this.buffer.bytesLeft() >= 8)
			;int boxSize = this.buffer.readInt();
			PlaylistStorage.check("Invalid Mp4Webvtt Top Level box size found.", boxSize >= 8 && boxSize - 8 <= this.buffer.bytesLeft() - 4)
			;
			// 'vttc' box
			if (this.buffer.readInt() == 1987343459) {
				CueBuilder cueBuilder = null;
				CharSequence cueText = null;
				int remainingCueBoxBytes = boxSize - 8;
				while (remainingCueBoxBytes > 0) {
					PlaylistStorage.check("Incomplete vtt cue box header found.", remainingCueBoxBytes >= 8)
					;int boxSize1 = this.buffer.readInt();
					int boxType = this.buffer.readInt();
					remainingCueBoxBytes -= 8;

					int payloadLength = boxSize1 - 8;
					PlaylistStorage.check("Invalid vtt cue box size found.", boxSize1 >= 8 && payloadLength <= remainingCueBoxBytes && payloadLength <= this.buffer.bytesLeft())
					;
					String boxPayload = new String(this.buffer.data, this.buffer.position, payloadLength, StandardCharsets.UTF_8);

					this.buffer.skipBytes(payloadLength);
					remainingCueBoxBytes -= payloadLength;
					// 'sttg' holds the cue settings, 'payl' the cue text
					if (boxType == 1937011815) {
						WebvttCueBuilder settingsBuilder = new WebvttCueBuilder();
						WebvttCueParser.parseCueSettings(boxPayload, settingsBuilder);
						cueBuilder = settingsBuilder.build();
					} else if (boxType == 1885436268) {
						cueText = WebvttCueParser.parseCueText(null, boxPayload.trim(), Collections.emptyList());
					}
				}

				if (cueText == null)
					cueText = "";

				Cue cue;

				if (cueBuilder != null) {
					cueBuilder.text = cueText;
					cueBuilder.line = null;
					cue = cueBuilder.build();
				} else {
					Pattern cuePattern = WebvttCueParser.cuePattern;
					WebvttCueBuilder settingsBuilder = new WebvttCueBuilder();
					settingsBuilder.text = cueText;
					cue = settingsBuilder.build().build();
				}
				samples.add(cue);
			} else
				this.buffer.skipBytes(boxSize - 8);
		}
		callback.onResult(new SubtitleResult(timeUnset, timeUnset, samples));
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
	public Metadata readMetadata(ExtractorInput input, ExtractorParams params, int id3MaxSniffingLength) throws java.io.IOException
	{
		int headerSize = 10;
		Metadata metadata = null;
		int peekedId3Bytes = 0;

		while (true)
		{
			int headerPosition = 0;

			while (true)
			{
				int headerMaskedPos = headerPosition % headerSize;
				int idx = headerMaskedPos + headerSize;
				ParsableByteArray buffer = this.buffer;

				// the sliding window wrapped around: keep its last bytes at the front
				if(headerMaskedPos == 0 && headerPosition != 0)
				{
					byte[] __wrBuffer = buffer.data;
					System.arraycopy(__wrBuffer, headerSize, __wrBuffer, 0, headerSize-1);
				}

				int nBytes = headerPosition==0 ? headerSize : 1;
				try
				{
					input.peekFully(buffer.data, idx - nBytes, nBytes, false);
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
					throw new IndexOutOfBoundsException("position=" + buffer.position + ", limit=" + (buffer.limit));

				int id3Header = buffer.readUnsignedInt24();
				int headerStart = (buffer.position -= 3);

				// "ID3"
				if (id3Header == 4801587)
				{
					buffer.skipBytes(3+3); //magic, ver, flags
					int id3Size = buffer.readSynchSafeInt();
					int totalTagSize = id3Size + 10;

					if (metadata == null)
					{
						byte[] tagData = new byte[totalTagSize];
						System.arraycopy(buffer.data, headerStart, tagData, 0, 10);
						input.peekFully(tagData, 10, id3Size, false);
						metadata = new Id3Decoder(params).decode(totalTagSize, tagData);
					}
					else
					{
						input.advancePeekPosition(id3Size, false);
					}

					peekedId3Bytes += totalTagSize;
					break;
				}

				if (Mp4Utils.findBoxStart(buffer.readHeaderInt()) == -1)
				{
					if(headerPosition==0)
						buffer.skip(20);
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
