/*
 * Contract for code that decodes a span of subtitle sample bytes into cues, delivered through an
 * OutputCallback instead of a return value.
 */
package subtitle;

import util.OutputCallback;

/** Turns the subtitle samples in data[offset, offset + size) into cues handed to callback. */
public interface SampleExtractor
{
	void extractSamples(byte[] data, int offset, int size, SubtitleOutput output, OutputCallback<SubtitleResult> callback);
}
