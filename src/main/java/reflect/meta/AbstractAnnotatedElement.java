package reflect.meta;

import config.Annotated;
import config.Config;
import config.Defaults;

import context.ConfigContext;
import context.ResolverContext;

import values.Bindings;
import values.Bundle;

import java.io.Serializable;
import java.util.List;

/**
 * Abstract base that adds bundle merging and type binding resolution.
 */
public abstract class AbstractAnnotatedElement
	implements Annotated, Serializable
{
	/**
	 * Resolved annotations; not serialized.
	 */
	public transient List resolvedAnnotations;

	/*
	/**********************************************************
	/* Shared AnnotatedElement implementation
	/**********************************************************
	 */

	/**
	 * Reference to the {@link Defaults} to apply to this element
	 */
	public final Defaults defaults;

	/*
	/**********************************************************
	/* Construction
	/**********************************************************
	 */

	public AbstractAnnotatedElement(Defaults defaults) {
		// A null argument becomes Defaults.DEFAULT, so getDefaults never returns null for an
		// element built here.
		this.defaults = defaults == null ? Defaults.DEFAULT : defaults;
	}

	@Override
	public Defaults getDefaults() {
		return defaults;
	}

	/*
	/**********************************************************
	/* API for sub-classes and sibling classes
	/**********************************************************
	 */

	/**
	 * Accessor for (possibly) mixed-in bundle for given
	 * type
	 */
	@Override
	public final Bundle mergeAnnotations(ConfigContext ccfg, Class annoClass)
	{
		// Never returns null. With neither a primary nor a mix-in bundle, EMPTY_BUNDLE is
		// returned. With only one of them, that one is returned unchanged.
		Bundle primary = ccfg.getBundle(annoClass);
		final Config config = ccfg.getConfig();
		MixinType mixin = getMixin();
		Bundle secondary = null;
		if (mixin != null) {
			secondary = config.findMixinBundle(mixin);
		}
		if (primary == null) {
			if (secondary == null) {
				return Annotated.EMPTY_BUNDLE;
			}
			return secondary;
		}
		else if (secondary != null) {
			// Both present: merge is called on the primary with the mix-in as its argument.
			primary = primary.merge(secondary);
		}
		return primary;
	}

	@Override
	public final Bindings resolveTypeBindings(ConfigContext ccfg, Class erasedSupertype)
	{
		final Config config = ccfg.getConfig();
		MixinType mixin = getMixin();
		if (mixin == null) { // no mix-in
			// ccfg must also implement ResolverContext; otherwise this cast throws
			// ClassCastException.
			ResolverContext resolver = (ResolverContext) ccfg;
			resolver.resolveClass(erasedSupertype);
			return Bindings.EMPTY;
		}
		// otherwise the mix-in bindings are added:
		Class mixedInCls = mixin.getRawType();
		ResolverContext resolver = (ResolverContext) ccfg;

		// The mix-in class is resolved before the erased supertype.
		resolver.resolveClass(mixedInCls);
		resolver.resolveClass(erasedSupertype);
		// The result holds only the bindings the config gives for the mix-in.
		return Bindings.EMPTY.with(config.getMixinBindings(mixin));
	}

	public AbstractAnnotatedElement(AbstractAnnotatedElement base) {
		// Shares the base's defaults. resolvedAnnotations starts null here, as with the other
		// constructor, and is also null after deserialization because it is transient.
		defaults = base.defaults;
	}
}
