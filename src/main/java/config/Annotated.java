/*
 * Describes an element whose annotation bundles and type bindings combine its own declarations
 * with those of an optional mix-in. Callers pass a ConfigContext into the merge and binding
 * lookups.
 */
package config;

import context.ConfigContext;
import reflect.meta.MixinType;
import values.Bindings;
import values.Bundle;

/** An element whose annotations may come from a mix-in as well as from itself. */
public interface Annotated
{
	/**
	 * A single instance shared by every implementation, to use where an element has nothing to
	 * merge.
	 */
	Bundle EMPTY_BUNDLE = new Bundle();

	Defaults getDefaults();

	/** The element's bundle for annoClass merged with its mix-in's. */
	Bundle mergeAnnotations(ConfigContext ccfg, Class annoClass);

	/** The type bindings the mix-in adds for erasedSupertype. */
	Bindings resolveTypeBindings(ConfigContext ccfg, Class erasedSupertype);

	/** @return the mix-in for this element, or null */
	MixinType getMixin();
}
