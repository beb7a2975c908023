package util;

import java.util.Arrays;

/**
 * Bytes read from {@code position} up to {@code limit}; multi-byte values are big-endian.
 */
public final class ParsableByteArray
{
	public byte[] data;
	public int position;
	public int limit;

	public ParsableByteArray() {
		this(0);
	}

	public ParsableByteArray(int limit) {
		data = new byte[limit];
		this.limit = limit;
	}

	/** Reads the given data from its start up to limit. */
	public void reset(int limit, byte[] data) {
		this.data = data;
		this.limit = limit;
		position = 0;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int bytesLeft() {
		return limit - position;
	}

	public void skipBytes(int count) {
		position += count;
	}

	/** Grows data to at least capacity bytes, keeping what it holds, so a window can move on into it. */
	public void skip(int capacity) {
		if (capacity > data.length)
			data = Arrays.copyOf(data, capacity);
	}

	public int readUnsignedInt24() {
		return (data[position++] & 0xFF) << 16 | (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
	}

	public int readInt() {
		return (data[position++] & 0xFF) << 24 | readUnsignedInt24();
	}

	/** The four bytes of a frame header, as one int. */
	public int readHeaderInt() {
		return readInt();
	}

	/** Four bytes of which only the low seven bits count, as ID3 stores sizes. */
	public int readSynchSafeInt() {
		int value = 0;
		for (int i = 0; i < 4; i++)
			value = value << 7 | (data[position++] & 0x7F);
		return value;
	}
}
