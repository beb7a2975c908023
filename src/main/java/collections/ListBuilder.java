package collections;

import java.util.ArrayList;

public final class ListBuilder
{
	public final ArrayList<Object> items = new ArrayList<>();

	public ListBuilder add(Object item) {
		items.add(item);
		return this;
	}

	public Lists build() {
		return new Lists(items.toArray());
	}
}
