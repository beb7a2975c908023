/*
 * Base class for one metadata item; subclasses add the frame's fields.
 */
package metadata;

/** One item of metadata; id names its kind (for ID3, the frame id). */
public class Entry
{
	public final String id;

	public Entry(String id) {
		this.id = id;
	}
}
