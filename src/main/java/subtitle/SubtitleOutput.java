package subtitle;

/**
 * What a {@link SampleExtractor} is to output. Samples that carry no timing of their own
 * (MP4 WebVTT) are output whole, so nothing is chosen here yet.
 */
public interface SubtitleOutput
{
}
