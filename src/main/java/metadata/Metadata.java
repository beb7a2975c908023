/*
 * Holds the decoded entries in the order given; the varargs array is kept as passed.
 */
package metadata;

public final class Metadata
{
	public final Entry[] entries;

	public Metadata(Entry... entries) {
		this.entries = entries;
	}
}
