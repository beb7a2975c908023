package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates a {@link Lists}; remove is not supported. */
public final class ItemIterator implements Iterator<Object>
{
	public final Object[] items;
	public int index;

	public ItemIterator(Object[] items, int index) {
		this.items = items;
		this.index = index;
	}

	@Override
	public boolean hasNext() {
		return index < items.length;
	}

	@Override
	public Object next() {
		if (!hasNext())
			throw new NoSuchElementException();
		return items[index++];
	}
}
