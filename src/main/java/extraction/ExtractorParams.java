package extraction;

import androidx.media3.extractor.metadata.id3.Id3Decoder;

/**
 * Chooses the ID3 frames to decode, from the tag's major version and the four characters of
 * each frame's id. Null decodes all frames.
 */
public interface ExtractorParams extends Id3Decoder.FramePredicate
{
}
