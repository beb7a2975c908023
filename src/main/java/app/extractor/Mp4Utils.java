package app.extractor;

import androidx.media3.extractor.MpegAudioUtil;

public final class Mp4Utils
{
	/**
	 * Size of the frame that a recognised frame header starts, or -1 where the four bytes start
	 * no frame.
	 */
	public static int findBoxStart(int header)
	{
		return MpegAudioUtil.getFrameSize(header);
	}
}
