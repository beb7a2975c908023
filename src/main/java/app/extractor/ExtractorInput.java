/*
 * Reads ahead over a fixed in-memory byte array, with peekPosition as its only cursor.
 */
package app.extractor;

import java.io.EOFException;

/**
 * Input that is read ahead ("peeked") from peekPosition without being consumed.
 */
public class ExtractorInput
{
	public final byte[] data;
	public int peekPosition;

	public ExtractorInput(byte[] data) {
		this.data = data;
	}

	/**
	 * Copies the next length bytes into target at offset and moves peekPosition behind them.
	 * Callers pass allowEndOfInput false: running out of input throws.
	 */
	public void peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException {
		advancePeekPosition(length, allowEndOfInput);
		// The cursor has already moved, so the copy starts at the old position: with peekPosition
		// 4 and length 3 it copies data[4..6] and leaves peekPosition at 7.
		System.arraycopy(data, peekPosition - length, target, offset, length);
	}

	public void advancePeekPosition(int length, boolean allowEndOfInput) throws EOFException {
		// An out-of-range request throws before the cursor moves, so a failed peek leaves
		// peekPosition as it was.
		if (peekPosition + length > data.length)
			throw new EOFException();
		peekPosition += length;
	}
}
