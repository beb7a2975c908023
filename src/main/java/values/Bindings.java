/*
 * Map from type-variable name to Class, combined by with(), which builds a new instance and leaves
 * both inputs unchanged.
 */
package values;

import java.util.LinkedHashMap;
import java.util.Map;

/** Type variables bound to types, by variable name. */
public final class Bindings
{
	public static final Bindings EMPTY = new Bindings(new LinkedHashMap<>());

	public final Map<String, Class> types;

	public Bindings(Map<String, Class> types) {
		this.types = types;
	}

	/** These bindings and other's; other's win for a name bound in both. */
	public Bindings with(Bindings other) {
		// Starts from this map's order; a name bound in both keeps its place and takes other's
		// class, new names go last: {T=String} with {T=Integer, U=Long} gives {T=Integer, U=Long}.
		LinkedHashMap<String, Class> types = new LinkedHashMap<>(this.types);
		types.putAll(other.types);
		return new Bindings(types);
	}
}
