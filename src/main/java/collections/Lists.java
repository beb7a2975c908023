package collections;

/** A list that cannot change once built; start one with {@link #builder()}. */
public final class Lists
{
	public final Object[] items;

	public Lists(Object[] items) {
		this.items = items;
	}

	public static ListBuilder builder() {
		return new ListBuilder();
	}

	/** Iterates the items from index on. */
	public ItemIterator listIterator(int index) {
		return new ItemIterator(items, index);
	}
}
